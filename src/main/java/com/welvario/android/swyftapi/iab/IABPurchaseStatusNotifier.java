/*
 * Callback an Activity implements to learn how an IABManager purchase ended.
 */
package com.welvario.android.swyftapi.iab;

public interface IABPurchaseStatusNotifier {
    public void successPurchase();

    public void failPurchase(String message);
}
