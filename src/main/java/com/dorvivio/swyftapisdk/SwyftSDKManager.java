package com.dorvivio.swyftapisdk;

import android.content.Context;
import android.widget.Toast;

import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.network.ApiNetworkManager;
import com.dorvivio.swyftapisdk.util.NetworkUtil;

/**
 * SwyftSDKManager class acts as a layer between your code and the SDK.
 * It provides access to the SDKs core functionality.
 * Objects should not be initialized directly but received with SwyftSDKManager.getInstance();
 * @param <T> - Mapping generic parameter, so all responses will have their data mapped by this class.
 * This can be set to whatever data type you need. To set, change all "class Type" parameters to your data type within your code.
 */

public class SwyftSDKManager<T> {

    /**
     * context is Context object for which accessToken will be fetched.
     */
    private static Context context;

    /**
     * accessToken A unique identifier used to identify a client.
     */
    private static String accessToken;

    /**
     * A private reference to the singleton Instance of SwyftSDKManager class.
     */
    private static SwyftSDKManager _instance;


    /**
     * @param c The Context this manager is tied to.
     * @return SwyftSDKManager instance
     */
    public static synchronized SwyftSDKManager getInstance(Context c) {
        // Only the first Context ever passed is kept; later calls with another Context return the
        // existing instance unchanged.
        if (_instance == null) {
            // The constructor writes the static context field, so creating the instance is the
            // only place that field is set.
            _instance = new SwyftSDKManager(c);
        }
        return _instance;
    }

    /* Creates an instance of SwyftSDKManager private as per the design pattern */
    private SwyftSDKManager(Context context) {
        // The field is static, so this assignment is shared by every reference to the manager for
        // the life of the process.
        this.context = context;
    }

    /**
     * authenticate() requests a new accessToken from the backend and reports
     * the outcome through the callback.
     *
     * @param client_id a String variable uniquely identifies who issued the request.
     * @param client_secret a String based secret known only by the application and the authorization server.
     * @param callBack Callback instance to know whether it is success or failure.
     */
    public void authenticate(final String client_id, final String client_secret,
                             final CallBack callBack) {
        // The token is requested through ApiNetworkManager, which also keeps its own copy; the
        // copy kept here is not passed to later requests.
        getAccessToken(client_id, client_secret, new CallBack() {
            @Override
            public void onSuccess(Object result) {
                // keep the returned accessToken
                accessToken = (String) result;
                // return true on success.
                callBack.onSuccess(true);
            }

            // Failures from the token request are forwarded unchanged to the caller's callback.
            @Override
            public void onError(Exception exception) {
                // The cast in onSuccess assumes the token request reports a String.
                callBack.onError(exception);
            }
        });
    }

    /**
     * getAccessToken() get the accessToken.
     * @param client_id a String variable uniquely identifies who issued the request.
     * @param client_secret a String based secret known only by the application and the authorization server.
     * @param callBack Callback instance to know whether it is success or failure.
     */
    private void getAccessToken(String client_id, String client_secret,
                                CallBack callBack) {
        // ApiNetworkManager.getInstance replaces its stored Context with the one held here on
        // every call.
        ApiNetworkManager.getInstance(context).getAccessTokenAsync(client_id, client_secret,
                callBack);
    }


    /**
     * getAllAssets() get the full set of assets from your linked content and sends
     * response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     */
    public void getAllAssets(CallBack callBack, Class<T> classType) {
        // Each request first checks connectivity; with no network no request is queued and the
        // callback is never called, so callers must not wait on it.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // The request runs on a background executor; the callback may be invoked off the main
            // thread.
            ApiNetworkManager.getInstance(context).getAllAssetsAsyc(callBack,
                    classType);
        }else{
            // Showing a Toast needs a thread with a Looper, so this branch assumes a call from the
            // main thread.
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * getTrendingAssets() get the trending assets from your linked content and sends
     * response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     */
    public void getTrendingAssets(CallBack callBack, Class<T> classType) {
        // Same rule as getAllAssets: offline means a Toast and no callback at all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getTrendingAssetsAsyc(callBack,
                    classType);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getCategories() get all accessible categories (and their sub-categories) and
     * sends response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     *
     */
    public void getCategories(CallBack callBack, Class<T> classType) {
        // Same rule as getAllAssets: offline means a Toast and no callback at all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getCategoriesAsyc(callBack,
                    classType);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getCategory() get a category and sends response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     * @param categoryId integer identifies the category.
     */
    public void getCategory(CallBack callBack, Class<T> classType,
                            int categoryId) {
        // Same rule as getAllAssets: offline means a Toast and no callback at all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getCategoryAsyc(callBack,
                    classType, categoryId);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * getCategoryAssets() get the full set of assets within your linked category assets and
     * sends response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     * @param categoryId integer identifies the category.
     *
     */
    public void getCategoryAssets(CallBack callBack, Class<T> classType,
                                  int categoryId) {
        // Same rule as getAllAssets: offline means a Toast and no callback at all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getCategoryAssetsAsyc(
                    callBack, classType, categoryId);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPacks() get a list of available packs and sends response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     */
    public void getPacks(CallBack callBack, Class<T> classType) {
        // Offline means a Toast and no callback; when online, this is the only request whose
        // callback is posted back through a Handler.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getPacksAsyc(callBack,
                    classType);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPack() get a pack and sends response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     * @param packId String identifies a unique product.
     */
    public void getPack(CallBack callBack, Class<T> classType, String packId) {
        // Same rule as getAllAssets: offline means a Toast and no callback at all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getPackAsyc(callBack,
                    classType, packId);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *  getPackAssets() get the full set of accessible assets within your linked pack and
     *  sends response back to SDK client(implementation code) through callback.
     * @param callBack callback Callback instance to know whether it is success or failure.
     * @param classType generic type.
     * @param packId String identifies a unique product.
     */
    public void getPackAssets(CallBack callBack, Class<T> classType,
                              String packId) {
        // Same rule as getAllAssets: offline means a Toast and no callback at all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ApiNetworkManager.getInstance(context).getPackAssetsAsyc(callBack,
                    classType, packId);
        }else{
            Toast.makeText(context, "No internet connection.Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
