package com.dorvivio.swyftapisdk.network;

import com.dorvivio.swyftapisdk.model.KeyValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ApiRequest class contains all the parameters which required to make call to backend API.
 */

public class ApiRequest {

    /* Request URL */
    private String mUri;

    /* Holds http headers for this ApiRequest */
    private ArrayList<KeyValuePair> mHeader;

    /* Holds http type for this ApiRequest ex.GET, POST */
	private String mRequestType;

	/* Holds http request params for this ApiRequest */
	private JSONObject queryParams;

	/* Holds the URL path segments for this ApiRequest */
	private ArrayList<String> pathParams;

	/**
	 * Returns the list the caller passed in, not a copy; changes to it change this request.
	 */
	public ArrayList<String> getPathParams() {
		return pathParams;
	}

	public void setPathParams(ArrayList<String> pathParams) {
		this.pathParams = pathParams;
	}

	/**
	 * Returns the JSONObject the caller passed in, not a copy.
	 */
	public JSONObject getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(JSONObject queryParams) {
		this.queryParams = queryParams;
	}

    /* Contains POST data content */
    private String mData;

	/**
	 * Constructor for ApiRequest
	 *
	 * @param uri         The String representation of the URL to use for this request
	 * @param header      header component for this ApiRequest
	 * @param requestType holds http type for this ApiRequest ex.GET, POST
	 * @param pathParams  URL path segments for this ApiRequest
	 * @param queryParams request params for this ApiRequest
	 */
	public ApiRequest(String uri, ArrayList<KeyValuePair> header, String requestType, ArrayList<String> pathParams, JSONObject queryParams) {
		// This constructor leaves mData null and is the one used for the requests built in
		// ApiNetworkManager.
		mUri = uri;
		mHeader = header;
		mRequestType = requestType;
		this.pathParams = pathParams;
		this.queryParams = queryParams;
	}

    /**
     * Constructor for ApiRequest
     *
     * @param uri         The String representation of the URL to use for this request
     * @param header      header component for this ApiRequest
     * @param requestType holds http type for this ApiRequest ex.GET, POST
     * @param data        The POST data content if applicable
     */
    public ApiRequest(String uri, ArrayList<KeyValuePair> header, String requestType, String data) {
        // This constructor leaves pathParams and queryParams null, so getPathParams and
        // getQueryParams return null for such a request.
        mUri = uri;
        mHeader = header;
        mRequestType = requestType;
        mData = data;
    }

    /**
     * getUri() returns the String representation of the URL to be used for this request.
     *
     * @return uri the String representation of the URL to be used for this request.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * setUri(String uri) set the URL to the specified value for this request.
     *
     * @param uri the String representation of the URL to be used for this request.
     */
    public void setUri(String uri) {
        this.mUri = uri;
    }

    /**
     * getRequestType() returns  the the http type for this ApiRequest ex.GET, POST
     *
     * @return requestType returns the http type for this ApiRequest ex.GET, POST
     */
    public String getRequestType() {
        return mRequestType;
    }

    /**
     * setRequestType(String requestType) set the http type for this ApiRequest ex.GET, POST
     *
     * @param requestType http type for this ApiRequest ex.GET, POST
     */
    public void setRequestType(String requestType) {
        this.mRequestType = requestType;
    }

    /**
     * getHeader() returns header component for this ApiRequest
     *
     * @return header component for this ApiRequest
     */
    public ArrayList<KeyValuePair> getHeader() {
        // Returns the stored list itself, so callers share it with this request.
        return mHeader;
    }

    /**
     * setHeader(ArrayList<KeyValuePair> header) set  header component for this ApiRequest
     *
     * @param header ArrayList of KeyValuePair component for header of this ApiRequest.
     */
    public void setHeader(ArrayList<KeyValuePair> header) {
        this.mHeader = header;
    }

    /**
     * getData() gives the POST data content if applicable.
     *
     * @return data the POST data content if applicable.
     */
    public String getData() {
        return mData;
    }

    /**
     * setData(String data) set the POST data content if applicable.
     *
     * @param data POST data content if applicable.
     */
    public void setData(String data) {
        this.mData = data;
    }
}
