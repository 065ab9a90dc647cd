package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * The assets of a group in the packs answer.
 */
public class Assets {
    /**
     * Named after its JSON field; it can be null when the answer has no such list.
     */
    private Data[] data;

    public Data[] getData() {
        return data;
    }
}
