package com.valdedex.emitter.network;

/**
 * Told once how a Request ended.
 */
public interface OnRequestFinishListener {

    /**
     * On success R1Emitter deletes the events it sent.
     */
    void onFinsihOk();

    void onFinsihError();
}
