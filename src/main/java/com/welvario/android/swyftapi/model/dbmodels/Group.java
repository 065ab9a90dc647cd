/*
 * Row object for one group of a pack, holding its identifiers, name, type, price, hero asset URL,
 * SKU and display order, all filled through setters. Sorting a list of groups with
 * Collections.sort puts them in ascending display_order.
 */
package com.welvario.android.swyftapi.model.dbmodels;

/**
 * App group (tier) DB table; groups sort by their display order (the tier order).
 */
public class Group implements Comparable<Group> {
    private String packId;
    private String packName;
    private String groupId;
    private String groupName;
    private int display_order;
    private String type;
    private String price;
    private String groupHeroAssetUrl;
    private String SKU;

    @Override
    public int compareTo(Group another) {
        // Subtraction gives a negative, zero or positive result. For orders 2 and 5 it returns -3,
        // so the group with 2 comes first. Equal orders compare as 0 and keep their relative order
        // under a stable sort.
        return display_order - another.display_order;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * display_order has only a setter; compareTo reads the field directly.
     */
    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGroupHeroAssetUrl() {
        return groupHeroAssetUrl;
    }

    public void setGroupHeroAssetUrl(String groupHeroAssetUrl) {
        this.groupHeroAssetUrl = groupHeroAssetUrl;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }
}
