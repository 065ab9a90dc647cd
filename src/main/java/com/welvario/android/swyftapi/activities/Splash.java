/*
 * Shows the launch screen and decides which screen comes next, refreshing the local pack database
 * from the server on the way when a network is available. On Android M and above it first needs
 * the draw-over-other-apps permission, asked for through a dialog and the system settings screen,
 * and only then continues. Online, cached MIS assets are read into allAssets before every table is
 * cleared, and the SDK's authenticate and getPacks callbacks map the response into pack, group and
 * asset rows in that order. Billing setup, or a direct call, then ends in successIAB, which
 * compares app versions to pick the tutorial, age gate or home screen. Offline, any cached packs
 * lead straight to the next screen.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.google.gson.Gson;
import com.dorvivio.swyftapisdk.SwyftSDKManager;
import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.valdedex.emitter.R1Emitter;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.IABSetupNotifier;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.MISModel;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Assets;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Data;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Groups;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Packs;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Splash extends Activity implements IABSetupNotifier {

    /**
     * Tags the overlay settings request so onActivityResult can tell its result apart from any
     * other.
     */
    private static final int OVERLAYREQUEST_CODE = 4000;
    protected static final String TAG = Splash.class.getSimpleName();
    public static final Object dataLock = new Object();
    /**
     * Cached MIS asset rows taken just before the tables are cleared; getAssetTableList matches
     * fresh assets against them by ID to carry over files already stored on the device.
     */
    private ArrayList<Asset> allAssets;
    /**
     * Overlay permission dialog; onBackPressed checks whether it is showing.
     */
    private Dialog dialog;
    /**
     * Loaded in onCreate before the dialog can be built, because showOverlayPermissionDialog
     * applies it to the dialog's text views.
     */
    private Typeface avenirfont;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splashscreen);
        avenirfont = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");

        Map<String, String> data = new HashMap<>();
        data.put("value", "openApp");
        // Sends the openApp analytics event on its own thread so the UI thread is not blocked by
        // it.
        new Thread(new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, "openApp")).start();

        // Overlay permission is a runtime check only from API 23; on older versions it is granted
        // at install, so processing starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                // Processing resumes from onActivityResult once the user comes back from the
                // settings screen.
                showOverlayPermissionDialog();
            } else {
                processDataToNavigate();
            }
        } else {
            processDataToNavigate();
        }
    }

    /**
     * Online, rebuilds all tables from the server; offline, reuses whatever packs are already
     * stored, or quits when there are none.
     */
    private void processDataToNavigate() {
        if (NetworkUtil.isNetworkAvailable(Splash.this)) {
            // Must run before clearAllTables, because it reads the very tables that the next line
            // empties.
            allAssets = getPreviousAssetList();
            // Tables are wiped so the server response fully replaces the old rows instead of
            // merging with them.
            SwyftDBManager.getInstance(getApplicationContext()).clearAllTables();
            getDataFromServer();
        } else {
            Cursor allPacks = SwyftDBManager.getInstance(Splash.this).getAllPacks();
            // A null cursor and an empty cursor both count as nothing cached, so either one ends
            // the activity with a toast.
            if (allPacks != null && allPacks.getCount() > 0) {
                goToNextScreen();
            } else {
                finish();
                Toast.makeText(Splash.this, "No internet connection.Please try again.", Toast.LENGTH_SHORT).show();
            }
            // Closed in both branches; navigation only queues the next activity, so this line
            // still runs after goToNextScreen.
            if (allPacks != null) {
                allPacks.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pauses lifecycle data collection of the mobile analytics Config before the activity is
        // torn down.
        Config.pauseCollectingLifecycleData();
        super.onDestroy();

    }

    /**
     * With the age gate switched on, only the stored string "true" under KEY_AGEGATECROSSED leads
     * home; any other value sends the user to the age gate. With it off, home is always next.
     */
    private void goToNextScreen() {

        if (GlobalUtil.getInstance().isAgeGate(getApplicationContext())) {
            if (PreferenceUtil.get(getApplicationContext(), "KEY_AGEGATECROSSED").equals("true")) {
                goToHomeScreen();
            } else {
                goToAgeGateScreen();
            }
        } else {
            goToHomeScreen();
        }
    }

    private void goToAgeGateScreen() {
        Intent intent = new Intent(getApplicationContext(), AgeGateActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * HomeScreen is started before finish so this activity is not left on the back stack, and the
     * chat head service starts alongside it.
     */
    private void goToHomeScreen() {

        Intent in = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(in);
        startChatHeadService();
        finish();
    }

    private void startChatHeadService() {
        // Defaults to true, so the floating service starts on a first run before the preference
        // has ever been written.
        Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn", true);
        if (isServiceOn) {
            startService(new Intent(getApplicationContext(), ServiceFloating.class));
        }
    }


    /**
     * Builds one pack row per server pack, keeping server order. The icon comes from the first
     * hero asset; for MIS packs the word Original in its URL is swapped for the screen density
     * string, so for a density string D, .../Original/icon.png becomes .../D/icon.png.
     */
    private ArrayList<Pack> getPackTableList(ResponseAllPacks responseAllPacks) {
        ArrayList<Pack> packTablelist = new ArrayList<>();
        Packs[] packs = responseAllPacks.getPacks();
        for (Packs pack : packs) {
            Pack packTable = new Pack();
            packTable.setId(pack.getId());
            packTable.setName(pack.getName());
            // Placeholder only; getDataFromServer overwrites it with the stored per-pack
            // preference before the insert.
            packTable.setActive(1);
            packTable.setCreated_date(pack.getCreated_date());
            packTable.setModified_date(pack.getModified_date());
            if (pack.getHero_assets() != null && pack.getHero_assets().length > 0 && pack.getHero_assets()[0] != null) {

                /**
                 If it is mis pack then access icon url according to the screen density..else set whatever url is comming from server
                 **/

                if (pack.getPack_type().equalsIgnoreCase("mis")) {
                    // replaceAll is case-sensitive and changes every occurrence, so a URL holding
                    // original in lower case is left as it is.
                    String url = pack.getHero_assets()[0].getUrl().replaceAll("Original", Util.getDensity(getApplicationContext()));
                    packTable.setIconUrl(url);
                } else {
                    packTable.setIconUrl(pack.getHero_assets()[0].getUrl());
                }

            } else {
                // Without a hero asset, MIS packs borrow the first asset of their first group as
                // the icon, so such a pack needs at least one group with one asset; other pack
                // types get a null icon.
                if (pack.getPack_type().equalsIgnoreCase("mis")) {
                    String url = pack.getGroups()[0].getAssets().getData()[0].getUrl().replaceAll("Original", Util.getDensity(getApplicationContext()));
                    packTable.setIconUrl(url);
                } else {
                    packTable.setIconUrl(null);
                }
            }
            packTable.setPackType(pack.getPack_type());
            // The background URL is never filled at this point.
            packTable.setBackgroundUrl(null);
            packTablelist.add(packTable);
        }
        return packTablelist;
    }

    /**
     * Produces group rows pack by pack. Groups within each pack are sorted by Group's natural
     * ordering and then appended, so packs keep server order while only the groups inside each
     * pack are reordered.
     */
    private ArrayList<Group> getGroupTableList(ResponseAllPacks responseAllPacks) {
        ArrayList<Group> groupSortedlist = new ArrayList<>();
        Packs[] packs = responseAllPacks.getPacks();
        for (Packs pack : packs) {
            ArrayList<Group> groupTablelist = new ArrayList<>();
            Groups[] groups = pack.getGroups();
            for (Groups group : groups) {
                Group groupTable = new Group();
                groupTable.setPackId(pack.getId());
                groupTable.setPackName(pack.getName());
                groupTable.setGroupId(group.getGroup_id());
                groupTable.setGroupName(group.getGroup_name());
                groupTable.setDisplay_order(group.getDisplay_order());
                groupTable.setType(group.getType());
                groupTable.setPrice(group.getPrice());
                // A group hero asset URL is used unchanged; without one, MIS groups take their
                // first asset's density-adjusted URL and other types leave the field unset.
                if (group.getHero_assets() != null && group.getHero_assets().length > 0 && group.getHero_assets()[0] != null) {
                    groupTable.setGroupHeroAssetUrl(group.getHero_assets()[0].getUrl());
                } else {
                    if (pack.getPack_type().equalsIgnoreCase("MIS")) {
                        groupTable.setGroupHeroAssetUrl(getAssetUrlByScreenDensity(pack, group.getAssets().getData()[0]));
                    }

                }
                groupTablelist.add(groupTable);
            }
            // Sorting per pack, not over the whole list, keeps each pack's groups together in the
            // result.
            Collections.sort(groupTablelist);
            for (int i = 0; i < groupTablelist.size(); i++) {
                groupSortedlist.add(groupTablelist.get(i));
            }
        }
        return groupSortedlist;
    }


    /**
     * Produces one asset row per data entry of every group of every pack. Each entry scans
     * allAssets for the first cached row with the same asset ID, so the cost grows with new assets
     * times cached assets.
     */
    private ArrayList<Asset> getAssetTableList(ResponseAllPacks responseAllPacks) {
        ArrayList<Asset> assetTablelist = new ArrayList<>();
        Packs[] packs = responseAllPacks.getPacks();
        for (Packs pack : packs) {
            Groups[] groups = pack.getGroups();
            for (Groups group : groups) {
                Assets assets = group.getAssets();
                Data[] data = assets.getData();
                for (Data mData : data) {
                    Asset assetTable = new Asset();
                    for (Asset asset : allAssets) {
                        // Null cached rows and null entries are skipped, so they never match.
                        if (asset != null && (mData != null && asset.getAssetId().equals(mData.getId()))) {
                            // Downloaded spec JSON is kept only while the spec URL is unchanged; a
                            // changed URL leaves it empty so it is fetched again.
                            if (asset.getMisSpecsUrl() != null && asset.getMisSpecsUrl().equals(mData.getSpecs())) {
                                assetTable.setMisSpecsJson(asset.getMisSpecsJson());
                            }
                            // Font path is reused only if the cached font URL equals this pack's
                            // first font.
                            if (asset.getMisFontUrl() != null && pack.getFonts() != null && pack.getFonts().size() > 0 && asset.getMisFontUrl().equals(pack.getFonts().get(0))) {
                                assetTable.setMisFontPath(asset.getMisFontPath());
                            }
                            // Compared against the same density-adjusted URL that is stored on the
                            // new row, so an unchanged source URL keeps the stored file path.
                            if (asset.getAssetUrl() != null && asset.getAssetUrl().equals(getAssetUrlByScreenDensity(pack, mData))) {
                                assetTable.setAsset_path(asset.getAsset_path());
                            }
                            // Only the first cached row with a matching ID is consulted.
                            break;
                        }
                    }
                    assetTable.setAssetType(pack.getPack_type());
                    assetTable.setPackId(pack.getId());
                    assetTable.setPackName(pack.getName());
                    assetTable.setGroupId(group.getGroup_id());
                    assetTable.setGroupName(group.getGroup_name());
                    assetTable.setAssetId(mData.getId());
                    assetTable.setAssetName(mData.getName());
                    assetTable.setAssetUrl(getAssetUrlByScreenDensity(pack, mData));
                    assetTable.setMisSpecsUrl(mData.getSpecs());
                    // The whole font list is stored as JSON; a null list is serialized by Gson as
                    // the text null.
                    assetTable.setFonts(new Gson().toJson(pack.getFonts()));
                    if (pack.getFonts() != null && pack.getFonts().size() > 0) {
                        assetTable.setMisFontUrl(pack.getFonts().get(0));
                    }
                    assetTable.setDisplay_order(mData.getDisplay_order());
                    assetTablelist.add(assetTable);
                }

            }
        }
        return assetTablelist;
    }

    /**
     * MIS URLs have Original replaced by the density string; other URLs have lower-case original
     * replaced by the image_alt_size string resource. A null URL is returned as null.
     */
    private String getAssetUrlByScreenDensity(Packs pack, Data data) {
        String url = data.getUrl();
        if (url != null) {
            if (pack.getPack_type().equalsIgnoreCase("mis")) {
                url = url.replaceAll("Original", Util.getDensity(getApplicationContext()));
            } else {
                url = url.replaceAll("original", getString(R.string.image_alt_size));
            }
        }

        return url;
    }

    /**
     * Builds MIS layout rows from the pack array returned by Util.addMisPack, keeping only packs
     * whose name, not type, is MIS in any case. Each row copies nine-patch insets, text padding
     * and font settings, with the raw URL left unadjusted for density.
     */
    private ArrayList<MISModel> getMisAssets(ResponseAllPacks responseAllPacks) {
        ArrayList<MISModel> assetTablelist = new ArrayList<>();
        Packs[] packs = responseAllPacks.getPacks();
        Packs packsWithMis[] = Util.addMisPack(getApplicationContext(), packs);
        for (Packs pack : packsWithMis) {
            if (pack.getName().equalsIgnoreCase("MIS")) {
                Groups[] groups = pack.getGroups();
                for (Groups group : groups) {
                    Assets assets = group.getAssets();
                    Data[] data = assets.getData();
                    for (Data mData : data) {
                        MISModel misAsset = new MISModel();
                        misAsset.setPackId(pack.getId());
                        misAsset.setPackName(pack.getName());
                        misAsset.setGroupId(group.getGroup_id());
                        misAsset.setGroupName(group.getGroup_name());
                        // Both the asset ID and the MIS ID are taken from getMisId.
                        misAsset.setAssetId(mData.getMisId());
                        misAsset.setAssetName(mData.getName());
                        misAsset.setAssetUrl(mData.getUrl());
                        misAsset.setDisplay_order(mData.getDisplay_order());
                        misAsset.setFontColor(mData.getFontColor());
                        misAsset.setFontName(mData.getFontName());
                        misAsset.setFontSize(mData.getFontSize());
                        misAsset.setImageName(mData.getImageName());
                        misAsset.setMinHeight(mData.getMinHeight());
                        misAsset.setMinWidth(mData.getMinWidth());
                        misAsset.setMisId(mData.getMisId());
                        misAsset.setNinePatchLeft(mData.getMisInsets().left);
                        misAsset.setNinePatchTop(mData.getMisInsets().top);
                        misAsset.setNinePatchBottom(mData.getMisInsets().bottom);
                        misAsset.setNinePatchRight(mData.getMisInsets().right);
                        misAsset.setTextPaddingLeft(mData.getTextAreaPadding().left);
                        misAsset.setTextPaddingTop(mData.getTextAreaPadding().top);
                        misAsset.setTextPaddingBottom(mData.getTextAreaPadding().bottom);
                        misAsset.setTextPaddingRight(mData.getTextAreaPadding().right);
                        misAsset.setMaxLines(mData.getMaxLines());
                        assetTablelist.add(misAsset);
                    }
                }
            }
        }
        return assetTablelist;
    }

    /**
     * Authenticates with the client ID and secret resources and requests packs only after
     * authentication succeeds. The packs callback writes pack, group and asset rows in that order,
     * updates the pack traversal map, then moves on to billing setup or successIAB.
     */
    private void getDataFromServer() {
        final SwyftSDKManager instance = SwyftSDKManager.getInstance(getApplicationContext());

        instance.authenticate(getString(R.string.client_id), getString(R.string.client_secret), new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                instance.getPacks(new CallBack() {

                    @Override
                    public void onSuccess(Object o) {

                        ResponseAllPacks responseAllPacks = (ResponseAllPacks) o;
                        System.out.print(o);
                        if (responseAllPacks != null) {
                            ArrayList<Pack> packTableList = getPackTableList(responseAllPacks);
                            if (packTableList != null && packTableList.size() > 0) {
                                for (Pack packRow : packTableList) {
                                    try {
                                        // The active flag is read from a preference keyed by pack
                                        // ID, replacing the placeholder 1 set while mapping.
                                        packRow.setActive(PreferenceUtil.getInt(getApplicationContext(), packRow.getId()));
                                        SwyftDBManager.getInstance(Splash.this).addRowsInTable("pack_table", packRow, 5);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Posting to the main looper keeps the toast on the UI thread,
                                // whichever thread runs this callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "No pack available at server", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // finish() does not stop this callback, so it returns here
                                // before groups and assets are written or a screen is started.
                                finish();
                                return;
                            }
                            ArrayList<Group> groupTableList = getGroupTableList(responseAllPacks);
                            if (groupTableList != null && groupTableList.size() > 0) {
                                for (Group groupRow : groupTableList) {
                                    // A group without an SKU gets packId.groupId, so pack p1 with
                                    // group g2 gives p1.g2.
                                    if (groupRow.getSKU() == null) {
                                        String packageName = getApplicationContext().getPackageName();
                                        groupRow.setSKU(groupRow.getPackId() + "." + groupRow.getGroupId());
                                    }
                                    try {
                                        SwyftDBManager.getInstance(Splash.this).addRowsInTable("group_table", groupRow, 5);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Groups not available.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            ArrayList<Asset> assetTableList = getAssetTableList(responseAllPacks);
                            if (assetTableList != null && assetTableList.size() > 0) {
                                for (Asset assetRow : assetTableList) {
                                    try {
                                        SwyftDBManager.getInstance(Splash.this).addRowsInTable("asset_table", assetRow, 5);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Assets not available.", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            // Packs are read back from the table, so the map below reflects the
                            // rows that were actually inserted.
                            Cursor packCursor = SwyftDBManager.getInstance(getApplicationContext()).getAllPacks();
                            try {
                                ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(packCursor, new Pack());
                                HashMap<String, String> packMap = null;
                                if (objectPackListFromTable != null && objectPackListFromTable.size() > 0) {
                                    // The saved map is loaded only when the table has rows;
                                    // otherwise an empty map is used.
                                    packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
                                }
                                if (packMap == null)
                                    packMap = new HashMap<>();
                                for (Pack pack : objectPackListFromTable) {
                                    // Existing entries keep their stored status and only new pack
                                    // IDs are added as untraversed; IDs missing from the response
                                    // stay in the map.
                                    if (!packMap.containsKey(pack.getId())) {
                                        packMap.put(pack.getId(), "untraversed");
                                    }
                                }
                                Util.savePacksInSharedPref(getApplicationContext(), packMap);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                            // With in-app billing on, setupIAB is given this activity as its
                            // notifier, and the outcome comes back through successIAB or failIAB.
                            if (GlobalUtil.getInstance().isInAppBilling(getApplicationContext())) {
                                if (Util.isNetworkAvailable(getApplicationContext())) {
                                    IABManager.getInstance().setupIAB(Splash.this, true);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please turn on the internet connection.", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } else {
                                successIAB();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Data not available at server", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Oops! Error while fetching data from server.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, ResponseAllPacks.class);
            }

            @Override
            public void onError(final Exception exception) {
                exception.printStackTrace();
                // The toast and finish are moved onto the UI thread from the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Authentication Failed.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void successIAB() {
        IABManager.getInstance().updateIsPaidGroupInDatabase(getApplicationContext());
        String appVersion = Prefrences.get(getApplicationContext(), "APP_VERSION");
        String updatedAppVersion = Util.getAppCurrentVersion(getApplicationContext());
        if (!appVersion.equals(updatedAppVersion)) {
            Prefrences.set(getApplicationContext(), "KEY_PACK_FILENAME", "packsjson.txt");
            Prefrences.set(getApplicationContext(), "KEY_PACK_VERSION", "1");

            new Thread(new AnalyticsThread(getApplicationContext(), "downloadApp", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null)).start();
            // The new version is stored before navigation, so later launches skip the tutorial.
            Prefrences.set(getApplicationContext(), "APP_VERSION", updatedAppVersion);
            new Thread(new AnalyticsThread(getApplicationContext(), "downloadPack", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, null)).start();
            if (GlobalUtil.getInstance().isAgeGate(getApplicationContext())) {
                if (PreferenceUtil.get(getApplicationContext(), "KEY_AGEGATECROSSED").equals("true")) {
                    goTutorialScreen();
                } else {
                    goToAgeGateScreen();
                }
            } else {
                goTutorialScreen();
            }
        } else {
            goToNextScreen();
        }


    }

    /**
     * Opens the system overlay settings page for this package; the user's choice is read back in
     * onActivityResult under OVERLAYREQUEST_CODE.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAYREQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no result that carries meaning, so the permission is checked
        // again here: granted continues processing, refused ends the activity. Below API 23
        // nothing happens.
        if (requestCode == OVERLAYREQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    // You have permission
                    processDataToNavigate();
                } else {
                    Toast.makeText(this, "Overlay permission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Passes the openText extra to the tutorial. The chat head service is started after finish,
     * which works because finish only schedules the destruction of the activity.
     */
    private void goTutorialScreen() {
        Intent intent = new Intent(Splash.this, TutorialScreen.class);
        intent.putExtra("openText", "Start using the app");
        startActivity(intent);
        finish();
        startChatHeadService();
    }

    @Override
    public void failIAB() {
        Toast.makeText(getApplicationContext(), "Something wrong occured", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The emitter runs only when the isR1 bool resource is true; onStop checks the same flag,
        // so start and stop calls stay paired.
        if (getResources().getBoolean(R.bool.isR1)) {
            R1Emitter.getInstance().setApplicationName(getApplicationContext().getPackageName());
            R1Emitter.getInstance().onStart(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (getResources().getBoolean(R.bool.isR1)) {
            R1Emitter.getInstance().onStop(this);
        }
    }

    /**
     * Collects every stored asset row under packs of type MIS, walking packs, then their groups,
     * then each group's assets. If the reflection-based table reader throws, the assets gathered
     * so far are returned.
     */
    private ArrayList<Asset> getPreviousAssetList() {
        SwyftDBManager dbManager = SwyftDBManager.getInstance(getApplicationContext());
        ArrayList<Asset> assetsArrayList = new ArrayList<>();
        try {
            Cursor packsCursor = dbManager.getAllPacks();
            ArrayList<Pack> packList = DbUtil.getObjectListFromTable(packsCursor, new Pack());
            for (Pack pack : packList) {
                if (pack.getPackType().equalsIgnoreCase("MIS")) {
                    Cursor allGroups = dbManager.getGroupByPackId(pack.getId());
                    ArrayList<Group> groupArrayList = DbUtil.getObjectListFromTable(allGroups, new Group());
                    for (Group group : groupArrayList) {
                        Cursor allAssets = dbManager.getAssetsByGroupId(group.getGroupId());
                        assetsArrayList.addAll(DbUtil.getObjectListFromTable(allAssets, new Asset()));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return assetsArrayList;
    }

    /**
     * Builds a dialog that cannot be cancelled and explains the overlay permission; tapping OK
     * opens the settings page and dismisses the dialog. When the permission is already held, or
     * below API 23, it goes straight to successIAB without fetching from the server.
     */
    private void showOverlayPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {

                dialog = new Dialog(Splash.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.overlay_dialog);
                // Back and outside taps cannot dismiss it, so the only way out is the OK action.
                dialog.setCancelable(false);
                TextView textViewOK = (TextView) dialog.findViewById(R.id.textViewOK);
                TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
                TextView heading = (TextView) dialog.findViewById(R.id.heading);
                heading.setTypeface(avenirfont);
                textViewOK.setTypeface(avenirfont);
                textView1.setTypeface(avenirfont);
                textViewOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission();
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else {
                successIAB();
            }
        } else {
            successIAB();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the permission dialog is showing; otherwise it behaves as usual.
        if (dialog == null || !dialog.isShowing()) {
            super.onBackPressed();
        }
    }
}
