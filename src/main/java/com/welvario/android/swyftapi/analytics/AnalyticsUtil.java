/*
 * Builds analytics event records as JSON, keeps them in a static in-memory list, and uploads them
 * to the analytics endpoint in batches. Callers add a record with addAnalyticsInList and then call
 * sendAnalytics, which uploads once the list reaches AnalyticsConst.THRESHOLD entries, or at once
 * on an endSession interaction. A successful upload removes the sent records from the list and
 * empties the analytics table. An endSession while offline or after a failed upload copies the
 * list into the database and clears it. restoreAnalyticsInArrayList moves the stored rows back
 * into the list and deletes them from the table, so they join the next batch.
 */
package com.welvario.android.swyftapi.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.SkuDetails;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsUtil {
    private static final String LOG_TAG = "Analytics";

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * means no network.
     */
    public static synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;
    /**
     * Returns a random UUID that is created on the first call and persisted in private shared
     * preferences, so it stays the same across process restarts; the static field avoids rereading
     * preferences.
     */
    public static synchronized String id(Context context) {
        if (uniqueID == null) {
            final SharedPreferences prefs = context
                    .getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = prefs.getString(PREF_UNIQUE_ID, null);

            if (uniqueID == null) {
                    uniqueID = UUID.randomUUID().toString();
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PREF_UNIQUE_ID, uniqueID);
                    // commit writes synchronously, so the id is stored before it is first
                    // returned.
                    editor.commit();
            }
        }

        return uniqueID;
    }

    /**
     * Posts one record wrapped with the app name and token in the body. Returns true on HTTP 200,
     * false on any other status, and null with no network, so callers must null-check the result
     * before unboxing it.
     */
    public static Boolean makeSingleRequest(Context context,JSONObject data) throws Exception
    {
        Boolean isAnalyticSend = false;
        if(isNetworkAvailable(context)) {
            Resources r = context.getResources();
            String path = r.getString(R.string.analytics_url);
            URL url = new URL(path);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");

            JSONObject OS = new JSONObject();
            OS.put("OS", "Android");
            OS.put("Version", Build.VERSION.RELEASE);

            JSONObject body = new JSONObject();

            boolean isDebuggable =  (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

            if (isDebuggable){
            }

            body.put("app", r.getString(R.string.analytics_name));
            body.put("token", r.getString(R.string.app_token));
            body.put("data", data);
            Log.d(LOG_TAG, body.toString());
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", " application/json");
            connection.setRequestProperty("charsets", "utf-8");

            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            os.write(body.toString().getBytes("UTF8"));
            os.flush();
            os.close();

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                isAnalyticSend = true;
        }
        else
            isAnalyticSend = null;
        return isAnalyticSend;
    }


    /**
     * Posts a batch under an events array, together with the app name, origin "kb" and a
     * geoLocation string; the token goes in the authorization header rather than the body. Returns
     * null with no network, true on HTTP 200 once the body is read, and false otherwise.
     */
    public static Boolean makeMultipleRequest(Context context, String event, JSONArray data) throws Exception
    {
        Boolean isAnalyticSend = false;
        if(!isNetworkAvailable(context)){
            isAnalyticSend = null;
            return isAnalyticSend;
        }
        else {
            Resources r = context.getResources();
            String path = r.getString(R.string.analytics_url);

            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            JSONObject events = new JSONObject();


            String analytics_name = r.getString(R.string.analytics_name);
            events.put("appName", analytics_name);
            JSONObject geoLocation = new JSONObject();
            geoLocation.put("city", "");
            geoLocation.put("state", "");
            geoLocation.put("country", getCountry(context));
            String geoLocationJsonString = geoLocation.toString();
            // Nested objects are sent as strings with double quotes swapped for single quotes, so
            // the server receives a plain string such as {'city':'','state':'','country':...}
            // rather than a JSON object.
            geoLocationJsonString = geoLocationJsonString.replace("\"", "'");
            events.put("events", data);
            events.put("eventOrigin", "kb");
            events.put("geoLocation", geoLocationJsonString);
            Log.d("Analytics", events.toString());
            String analytics_token = context.getResources().getString(R.string.app_token);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", " application/json");
            connection.setRequestProperty("charsets", "utf-8");
            connection.setRequestProperty("authorization", analytics_token);


            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(events.toString().getBytes("UTF8"));


            os.flush();
            os.close();

            int responseCode = connection.getResponseCode();

            // The response body is read fully but its contents are never inspected; only the 200
            // status decides the result.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] bytedata = new byte[1024];
                while ((nRead = is.read(bytedata, 0, bytedata.length)) != -1) {
                    buffer.write(bytedata, 0, nRead);
                }
                is.close();
                buffer.flush();
                byte[] result = buffer.toByteArray();
                if(result != null)
                    isAnalyticSend = true;
            }

            return isAnalyticSend;
        }
    }

    /**
     * Turns the SIM's ISO country code into a display name by building a locale from the region
     * alone, so the name is localized to the device's default language.
     */
    private static Object getCountry(Context c){
        TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();

        Locale l = new Locale("", countryCode);
        String country = l.getDisplayCountry();

        if(country=="")
            country = "";
        return country;
    }

    /**
     * Returns the first non-loopback address found, which may be IPv6 or IPv4 depending on
     * enumeration order. Returns null if no such address exists or if enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    /**
     * Builds one event record. Its top level holds eventName, userId, eventTime and the serials,
     * location and client parts. Those parts and meta are stored as single-quoted strings, not as
     * nested JSON objects.
     */
    public static JSONObject createDataObject(Context context, String event, String assetid, String assetType, String from, String teamName, String teamId,String feedback,String interactionType )throws Exception
    {
        JSONObject total = new JSONObject();

        JSONObject client = new JSONObject();
        client.put("ip", getLocalIpAddress());
        client.put("deviceMake", android.os.Build.MANUFACTURER);
        client.put("deviceModel", android.os.Build.MODEL);
        client.put("OSName", "Android");
        client.put("OSVersion", Build.VERSION.RELEASE);
        client.put("adid", Util.getAdvertisingId(context));

        String clientJsonString = client.toString();
        clientJsonString = clientJsonString.replace("\"", "'");
        String serialosJsonString;
        // Non-interaction events carry the pack id in serials, and sendAsset events also carry the
        // asset id; interaction events carry only the brand.
        if(!event.equalsIgnoreCase(AnalyticsEvent.INTERACTION)) {
            JSONObject serials = new JSONObject();

            serials.put("brand", context.getResources().getString(R.string.brand).toString());
            serials.put("pack", teamId);
            if (event.equals(AnalyticsEvent.SEND_ASSET)) {
                serials.put("asset", assetid);
            }

            serialosJsonString = serials.toString();
            serialosJsonString = serialosJsonString.replace("\"", "'");
        }
        else{
            JSONObject serials = new JSONObject();

            serials.put("brand", context.getResources().getString(R.string.brand).toString());
            serialosJsonString = serials.toString();
            serialosJsonString = serialosJsonString.replace("\"", "'");
        }

        JSONObject location = new JSONObject();
        // Latitude and longitude are always sent blank.
        location.put("lat", "");
        location.put("lng", "");
        String locationJsonString = location.toString();
        locationJsonString = locationJsonString.replace("\"", "'");


        JSONObject OS = new JSONObject();
        OS.put("OSName", "Android");
        OS.put("OSVersion", Build.VERSION.RELEASE);
        String osJsonString = OS.toString();
        osJsonString =  osJsonString.replace("\"", "'");

        total.put("eventName", event);
        total.put("userId", AnalyticsUtil.id(context));
        total.put("eventTime", getCurrentTimeStamp());
        total.put("serials", serialosJsonString);
        total.put("location", locationJsonString);
        client.put("OS", osJsonString);
        total.put("client", clientJsonString);
        JSONObject meta = new JSONObject();
        // price is the store price of the first priced paid group in the pack, or 0 when none is
        // found. The lookup runs a second time to fetch the value.
        if(getPrice(context,teamId)!=null) {
            meta.put("price",getPrice(context,teamId));
        }
        else
            meta.put("price",0)
;
        // Falls back to the default locale's currency. Currency.getInstance throws for a locale
        // with no country, and that exception fails the whole record.
        if(GlobalUtil.getInstance().getmCurrencyCode()!=null)
            meta.put("currencyCode",GlobalUtil.getInstance().getmCurrencyCode());
        else
            meta.put("currencyCode",Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        meta.put(AnalyticsEvent.META_KEY_INTERACTION_TYPE, interactionType);
        // The pending MIS character length is copied into meta and then cleared, so it is reported
        // with only one asset send.
        if(event.equals(AnalyticsEvent.SEND_ASSET) && assetType!=null && assetType.equalsIgnoreCase("MIS")) {
            meta.put("charLength", GlobalUtil.getInstance().getMisCharLength());
            GlobalUtil.getInstance().setMisCharLength(null);
        }
        // Feedback text is attached only to feedback interactions, so other events never carry it.
        if(interactionType!=null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_FEEDBACK))
            meta.put("feedback",feedback);

        total.put("meta", meta.toString());

        return total;
    }

    /**
     * Returns the price of the first paid group with known SKU details in the pack with packId.
     */
    private static String getPrice(Context context, String packId) {
        Cursor cursorAllPacks = com.welvario.android.swyftapi.db.SwyftDBManager.getInstance(context).getPack(packId);
        try {
                ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(cursorAllPacks, new Pack());
                for(int i =0; i<objectPackListFromTable.size();i++){
                    ArrayList<Group> objectListFromTable = new ArrayList<>();


                    Cursor cursorGroups = com.welvario.android.swyftapi.db.SwyftDBManager.getInstance(context).getGroupByPackId(objectPackListFromTable.get(i).getId());
                    objectListFromTable = DbUtil.getObjectListFromTable(cursorGroups, new Group());
                    // Groups are put in their natural order first, so "first" follows Group's
                    // compareTo, not the order of the database rows.
                    Collections.sort(objectListFromTable);
                    for(int j=0;j<objectListFromTable.size();j++) {
                        // Only Paid and Paid_With_Ad groups count, and only once the billing
                        // inventory is loaded; otherwise the method falls through to null.
                        if ((objectListFromTable.get(j).getType().equals("Paid") || objectListFromTable.get(j).getType().equals("Paid_With_Ad")) && IABManager.getInstance().getInventory() != null) {
                            SkuDetails skuDetails = IABManager.getInstance().getInventory().getSkuDetails(objectListFromTable.get(j).getSKU());
                            if (skuDetails != null) {
                                return skuDetails.getPrice();
                            }

                        }
                    }
                }
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Formats the current moment with the pattern yyyy-MM-dd HH:mm:ss in the zone that TimeZone
     * resolves for the ID "IST". Returns null if formatting throws.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate;
        String strDate = null;
        try {
            sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdfDate.setTimeZone(TimeZone.getTimeZone("IST"));
            Date now = new Date();
            strDate = sdfDate.format(now);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Chooses whether to upload now. A null or non-endSession interaction uploads only once the
     * list holds at least THRESHOLD records. An endSession uploads at any size when online and
     * otherwise saves the list to the database. Example with THRESHOLD 10: nine queued records
     * plus a viewTab event make ten and trigger an upload, while three records plus an endSession
     * flush all three.
     */
    public static synchronized void sendAnalytics(final Context context,final String eventName,final String interactionType,final ArrayList<RegAnalytics> analyticsList) throws Exception {
        // Copy of the list at this moment. After a successful upload, deleteSentAnalytics uses it
        // to decide which live entries were sent.
        ArrayList<RegAnalytics> regAnalyticsListToSend = new ArrayList<>();
        regAnalyticsListToSend.addAll(analyticsList);
        if(interactionType!=null && !interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION))
        {
            if(analyticsList.size()>=AnalyticsConst.THRESHOLD)
                sendAnalyticsFromList(context,eventName,interactionType,analyticsList,regAnalyticsListToSend);
        }
        else if(interactionType!=null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION)){
            if (!isNetworkAvailable(context)) {
                storeAnalyticsToDB(context,analyticsList);
            }
            else{
                sendAnalyticsFromList(context,eventName,interactionType,analyticsList,regAnalyticsListToSend);
            }
        }
        else if(interactionType==null && analyticsList.size()>=AnalyticsConst.THRESHOLD){
            sendAnalyticsFromList(context,eventName,interactionType,analyticsList,regAnalyticsListToSend);
        }
    }

    /**
     * Does nothing offline, leaving the list as it is. On success it removes the sent entries and
     * empties the analytics table. On failure, an endSession moves the list into the database, and
     * any other event keeps it in memory for the next try.
     */
    private static void sendAnalyticsFromList(Context context,String event, String interactionType, ArrayList<RegAnalytics> analyticsList,ArrayList<RegAnalytics> regAnalyticsListToSend) throws Exception {
        if (isNetworkAvailable(context)) {
            JSONArray json_arr = new JSONArray();
            for (RegAnalytics regAnalytics : analyticsList) {
                JSONObject jsonObject = new JSONObject(regAnalytics.getJSON_COLOUMN());
                json_arr.put(jsonObject);
            }
            Boolean result = makeMultipleRequest(context,event, json_arr);
            if (result) {
                deleteSentAnalytics(analyticsList,regAnalyticsListToSend);
                SwyftDBManager.getInstance(context).deleteAnalyticsData();

            } else {
                if(interactionType!=null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION)){
                    storeAnalyticsToDB(context,analyticsList);

                }
            }
        }
    }

    /**
     * Copies each record's JSON into a new row, then empties the in-memory list so the records
     * exist only in the database. A null or empty list is left alone.
     */
    private static void storeAnalyticsToDB(Context context,ArrayList<RegAnalytics> analyticsList) throws IllegalAccessException {
        if (analyticsList!=null && analyticsList.size() > 0 ) {
            for (RegAnalytics regAnalytics : analyticsList) {
                RegAnalytics analytics = new RegAnalytics();
                analytics.setJSON_COLOUMN(regAnalytics.getJSON_COLOUMN());
                long l = SwyftDBManager.getInstance(context).addNewAnalytics(analytics);
                System.out.print(l);
            }
            analyticsList.clear();
        }
    }

    /**
     * Removes every live entry whose JSON text equals that of some entry in the snapshot.
     * Identical JSON strings count as the same record, so all duplicates of a sent record go. The
     * cost is the product of the two list sizes.
     */
    private static void deleteSentAnalytics(ArrayList<RegAnalytics>  analyticsList,ArrayList<RegAnalytics> regAnalyticsListToSend){
        Iterator<RegAnalytics> iteratorAnalytics = analyticsList.iterator();
        RegAnalytics regAnalytics;
        while(iteratorAnalytics.hasNext()){
            regAnalytics = iteratorAnalytics.next();
            Iterator<RegAnalytics> iteratorSentAnalytics = regAnalyticsListToSend.iterator();
            while (iteratorSentAnalytics.hasNext()){
                RegAnalytics sentRegAnalytics = iteratorSentAnalytics.next();
                if(regAnalytics.getJSON_COLOUMN().equals(sentRegAnalytics.getJSON_COLOUMN())){
                    // Only one removal is allowed per next(), so stop at the first matching sent entry.
                    iteratorAnalytics.remove();
                    break;
                }
            }
        }
    }

    /**
     * Appends every stored row to the in-memory list and then deletes all rows, so each record
     * lives in only one place. If reading the rows throws, the table is left as it was.
     */
    public static void restoreAnalyticsInArrayList(Context context) {

        Cursor cursorAllAnalytics = com.welvario.android.swyftapi.db.SwyftDBManager.getInstance(context).getAllAnalytics();
        try {
            ArrayList<RegAnalytics> objectListFromTable = DbUtil.getObjectListFromTable(cursorAllAnalytics, new RegAnalytics());
            if(objectListFromTable!=null && objectListFromTable.size()>0 )
            {
                for(RegAnalytics regAnalytics:objectListFromTable)
                    analyticsList.add(regAnalytics);
            }
            com.welvario.android.swyftapi.db.SwyftDBManager.getInstance(context).deleteAnalyticsData();
            cursorAllAnalytics.close();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shared queue of pending records, each holding one record's JSON text; AnalyticsThread passes
     * it straight to sendAnalytics.
     */
    public static ArrayList<RegAnalytics> analyticsList = new ArrayList<RegAnalytics>();

    /**
     * Builds the record and appends it without sending anything. If createDataObject throws, the
     * exception propagates and the record is not queued.
     */
    public static synchronized void addAnalyticsInList(Context context, String event, String assetid, String assetType, String from, String teamName, String teamId,String feedback,String interactionType) throws Exception {
        System.out.println("event is addAnalyticsInList: "+event+teamName);
        JSONObject obj = AnalyticsUtil.createDataObject(context, event,assetid,assetType,from,teamName,teamId,feedback,interactionType);
        RegAnalytics analytics = new RegAnalytics();
        analytics.setJSON_COLOUMN(obj.toString());
        analyticsList.add(analytics);
    }
}
