/*
 * Wraps the packs array, and the getter and setter pass the same array reference through without
 * copying.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

public class ResponseAllPacks {
    private Packs[] packs;

    public Packs[] getPacks() {
        return packs;
    }

    public void setPacks(Packs[] packs) {
        this.packs = packs;
    }


}
