/*
 * Callback an Activity implements to learn whether IABManager's billing start-up succeeded.
 */
package com.welvario.android.swyftapi.iab;

public interface IABSetupNotifier {
    public void failIAB();

    public void successIAB();
}
