package com.dorvivio.swyftapisdk.util;

/**
 * Constants the SDK sends to the content service.
 */
public final class NetworkConst {

    /* Identifies this app to the content service (the u_id parameter) */
    public static final String APP_GUID = "6f1c2a9e-4b7d-4e3a-9c55-2d8e0b7a41f3";

    /**
     * Holds only constants; no instance is ever made.
     */
    private NetworkConst() {}
}
