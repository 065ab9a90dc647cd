/*
 * Data holder with a single public asset identifier field.
 */
package com.welvario.android.swyftapi;

public class SMAssets {
    public String AssetId;
}
