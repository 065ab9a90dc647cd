/*
 * Data holder pairing a pack identifier with its list of assets.
 */
package com.welvario.android.swyftapi;

import java.util.ArrayList;

public class SMPack {
    public String PackID;
    ArrayList<SMAssets> Assets;
}
