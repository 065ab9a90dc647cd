/*
 * Parses one purchase JSON string into its product ID, purchase state, developer payload and
 * purchase token. Only IabHelper builds these, and it reads the token directly when consuming.
 */
package com.welvario.android.swyftapi.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the store's purchase data (JSON).
 */
public class Purchase {
    private final String mSku;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    final String mToken;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        // Only invalid JSON throws; a missing field reads as an empty string or 0 through the opt
        // getters.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
