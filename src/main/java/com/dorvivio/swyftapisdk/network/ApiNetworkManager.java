package com.dorvivio.swyftapisdk.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvivio.swyftapisdk.R;
import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.model.KeyValuePair;
import com.dorvivio.swyftapisdk.util.NetworkConst;
import com.dorvivio.swyftapisdk.util.NetworkUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiNetworkManager class contains all the parameters which required to make call to backend API.
 * This instantiates android context, ApiNetworkManager instance, data mapping class generic, etc.
 * @param <T> - Mapping generic parameter, so all responses will have their data mapped by this class.
 */

public class ApiNetworkManager<T>  extends NetworkManager{

    /**
     * Singleton shared by all callers; the access token is stored on this single instance.
     */
    private static ApiNetworkManager instance = null;
	/* The content service's URL: the system property swyftapi.content_url, by default the service's own */
	private static final String CONTENT_URL = System.getProperty("swyftapi.content_url",
			"https://api.content-service.example");
	private static Context mContext;
	private static Handler handler;
	/* Access token */
	private String accessToken = null;

	/**
	 * Creates a new ApiNetworkManager Instance if not already present
	 *
	 * @param ctx The context this manager is tied to.
	 * @return ApiNetworkManager instance
	 */
	public static final synchronized ApiNetworkManager getInstance(
			Context ctx) {
		// The Context is replaced on every call, even when the instance already exists; the
		// application's Context is kept, so no caller's Activity outlives its screen.
		mContext = ctx.getApplicationContext();
		if (instance == null) {
			instance = new ApiNetworkManager(ctx);
			// The Handler binds to the Looper of the thread making the first call; posted
			// callbacks run on that thread, which must have a Looper.
			handler = new Handler();
		}
		return instance;
	}

	/**
	 * Creates a new ApiNetworkManager Instance
	 *
	 * @param ctx The context this manager is tied to.
	 */
	private ApiNetworkManager(Context ctx) {
		// Passes the Context to NetworkManager, which supplies mExecutorService.
		super(ctx);
		mContext = ctx.getApplicationContext();
	}

	/**
	 * getAllAssetsAsyc() helps you get the full set of accessible assets from your linked
	 * content(s) and send response back to SDK client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 */
	public void getAllAssetsAsyc(final CallBack<T> callback, final Class<T> classType){

		// Missing string resources or JSON errors are only logged, so the request can still go out
		// with some query parameters absent.
		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			// May be null when no non-loopback address exists; JSONObject.put with a null value
			// removes the key, so device_ip is then left out.
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		// The header value is the token from the last successful authentication, or null if
		// authenticate has not completed yet.
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("assets");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		// The request and parsing run on the shared pool; the callback is called on that worker
		// thread, not the main thread.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					// Gson maps the whole response body onto classType; an empty body yields null,
					// which is passed to onSuccess as it is.
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					// Any failure, including network errors and JSON parse errors, goes to onError
					// from the worker thread.
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * getTrendingAssetsAsyc() helps you get the full set of accessible and promoted Assets and
	 * send response back to SDK client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 */
	public void getTrendingAssetsAsyc(final CallBack<T> callback, final Class<T> classType){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		// Same token rule as getAllAssetsAsyc: null until authentication has finished.
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		// One path entry that already contains a slash, unlike the other methods, which add one
		// segment per entry.
		pathParams.add("assets/trending");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		// Callback runs on the worker thread, as in getAllAssetsAsyc.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		});

	}

	/**
	 * getCategoriesAsyc() helps get all accessible categories (and their sub-categories) and
	 * send response back to SDK client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 */
	public void getCategoriesAsyc(final CallBack<T> callback, final Class<T> classType){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		// Same token rule as getAllAssetsAsyc.
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("categories");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * getCategoryAsyc() helps get details of a category and send response back to SDK
	 * client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 * @param categoryId integer identifies the category.
	 */
	public void getCategoryAsyc(final CallBack<T> callback, final Class<T> classType, final int categoryId){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("categories");
		// The int id is turned into a path segment, for example 42 becomes "42".
		pathParams.add(categoryId+"");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		// Callback runs on the worker thread, as in getAllAssetsAsyc.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * getCategoryAssetsAsyc() helps get the full set of accessible assets within your linked
	 * category assets and send response back to SDK client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 * @param categoryId integer identifies the category.
	 */
	public void getCategoryAssetsAsyc(final CallBack<T> callback, final Class<T> classType, final int categoryId){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("categories");
		// The segments are added in this order to form categories, then the id, then assets.
		pathParams.add(categoryId+"");
		pathParams.add("assets");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		// Callback runs on the worker thread, as in getAllAssetsAsyc.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		});

	}

	/**
	 * getPacksAsyc() helps get a list of available packs and send response back to SDK
	 * client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 */
	public void getPacksAsyc(final CallBack<T> callback, final Class<T> classType){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			// Packs use their own fields resource instead of R.string.fields.
			queryParams.put("fields", mContext.getResources().getString(R.string.fields_packs));
			// getAdvertisingId is called twice, once for the null test and once for the value; a
			// null result is replaced with a fixed placeholder string.
			queryParams.put("ad_id", NetworkUtil.getAdvertisingId(mContext)==null
					? "rnd123" : NetworkUtil.getAdvertisingId(mContext));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("packs");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					final Gson gson = new Gson();
					final T t = gson.fromJson(result, classType);
					// Unlike the other requests, both outcomes are posted to the Handler, so the
					// callback runs on the thread that created the Handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(t);
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
					// The caught exception is captured by the posted Runnable and delivered later
					// on the Handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		});
	}

	/**
	 * getPackAsyc() helps get details of a pack and send response
	 * back to SDK client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 * @param packId String identifies a unique product.
	 */
	public void getPackAsyc(final CallBack<T> callback, final Class<T> classType, final String packId){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("packs");
		// packId is used as a path segment as it is; a null packId is added to the list unchanged.
		pathParams.add(packId);

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		// Callback runs on the worker thread, as in getAllAssetsAsyc.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * getPackAssetsAsyc() helps get the full set of accessible assets within your linked pack and
	 * send response back to SDK client(implementation code) through callback.
	 * @param callback Callback instance to know whether it is success or failure.
	 * @param classType generic type.
	 * @param packId String identifies a unique product.
	 */
	public void getPackAssetsAsyc(final CallBack<T> callback, final Class<T> classType, final String packId){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("u_id", NetworkConst.APP_GUID);
			queryParams.put("device_ip", getLocalIpAddress());
			queryParams.put("limit", mContext.getResources().getString(R.string.limit));
			queryParams.put("offset", mContext.getResources().getString(R.string.offset));
			queryParams.put("fields", mContext.getResources().getString(R.string.fields));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", accessToken));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("packs");
		// The segments form packs, then the id, then assets.
		pathParams.add(packId);
		pathParams.add("assets");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		// Callback runs on the worker thread, as in getAllAssetsAsyc.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil.sendGetRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());

					Gson gson = new Gson();
					T t = gson.fromJson(result, classType);
					callback.onSuccess(t);
				}catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * getAccessTokenAsync() helps authenticate a client by validating their client_id and client_secret
	 * and return the accessToken for that client.
	 * @param client_id a String variable uniquely identifies who issued the request.
	 * @param client_secret a String based secret known only by the application and the authorization server.
	 * @param callback Callback instance to know whether it is success or failure.
	 */
	public void getAccessTokenAsync(String client_id, String client_secret,
									final CallBack<String> callback){

		JSONObject queryParams = new JSONObject();
		try {
			queryParams.put("client_id", client_id);
			queryParams.put("client_secret", client_secret);
			queryParams.put("grant_type", "client_credentials");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* HEADERS */
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		// The form-encoded content type goes with sendPostRequest below, although the ApiRequest
		// itself records "GET".
		headers.add(new KeyValuePair("Content-Type", "application/x-www-form-urlencoded"));

		/* PATH PARAMS */
		ArrayList<String> pathParams = new ArrayList<String>();
		pathParams.add("oauth");
		pathParams.add("token");

		/* API REQUEST */
		final ApiRequest apiRequest = new ApiRequest(
				CONTENT_URL,
				headers, "GET", pathParams,
				queryParams);

		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// This is the only call that uses a POST request; the other methods send GET.
					String result = NetworkUtil.sendPostRequest(
							apiRequest.getUri(),
							apiRequest.getHeader(),
							apiRequest.getPathParams(),
							apiRequest.getQueryParams());
					// A body without oauth.access_token is reported through onError.
					try {
						JSONObject jObj = new JSONObject(result).getJSONObject("oauth");
						// Stored on the shared instance, so every later request sends this token
						// in its Authorization header.
						accessToken = jObj.getString("access_token");
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onError(e);
						return;
					}
					callback.onSuccess(accessToken);
				}catch (Exception e) {
					e.printStackTrace();
					// Transport failures reach onError here; JSON errors in the inner try above.
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * @return the first non-loopback address of this device, or null if none is found
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are checked in the order the platform lists them, and the
			// first non-loopback one wins.
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					// Link-local and IPv6 addresses are not filtered, so any non-loopback address
					// can be returned.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged, and the method then returns null.
			Log.e("IP Address", e.toString());
		}
		return null;
	}
}
