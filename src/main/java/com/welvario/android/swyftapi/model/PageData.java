/*
 * Immutable value carrying one keyboard-panel page. It holds the pack's ID, name, asset type, icon
 * and background URLs, and the group's ID, hero asset URL, SKU and type. All values are set once
 * by the constructor and only read afterwards.
 */
package com.welvario.android.swyftapi.model;

/**
 * One page of the keyboard panel: a group of an active pack.
 */
public class PageData {
    private String packId;
    private String packName;
    private String assetType;
    private String iconUrl;
    private String backgroundUrl;
    private String groupId;
    private String groupHeroAssetUrl;
    private String sku;
    private String type;

    /**
     * Argument order matters: these are nine strings of one type, so a swapped pair compiles
     * without any error.
     */
    public PageData(String packId, String packName, String assetType, String iconUrl, String backgroundUrl,
                    String groupId, String groupHeroAssetUrl, String sku, String type) {
        this.packId = packId;
        this.packName = packName;
        this.assetType = assetType;
        this.iconUrl = iconUrl;
        this.backgroundUrl = backgroundUrl;
        this.groupId = groupId;
        this.groupHeroAssetUrl = groupHeroAssetUrl;
        this.sku = sku;
        this.type = type;
    }

    public String getPackId() {
        return packId;
    }

    public String getPackName() {
        return packName;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
