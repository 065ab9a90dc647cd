/*
 * Parses one SKU details JSON string from the store into its product ID, price and currency code;
 * Inventory keys the details by mSku.
 */
package com.welvario.android.swyftapi.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store item's details, read from the store's JSON.
 */
public class SkuDetails {
    final String mSku;
    private final String mPrice;
    private final String mCurrencyCode;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        // Missing fields become empty strings; only malformed JSON throws.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
