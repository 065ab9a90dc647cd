/*
 * Holds the results of one inventory query in two maps keyed by SKU: details from getSkuDetails
 * and owned purchases from getPurchases. IabHelper fills them through the package-private add
 * methods, and callers only read them.
 */
package com.welvario.android.swyftapi.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The SKU details and the owned purchases that IabHelper got from the store.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.mSku, d);
    }

    /**
     * A second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
