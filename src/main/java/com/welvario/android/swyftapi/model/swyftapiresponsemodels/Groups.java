/*
 * Response model for one group of a pack, filled by its JSON field names like Packs. It holds the
 * group's ID, name, display order, type, price, hero asset array and assets wrapper, each read
 * through a matching getter.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * One group (tier) of a pack in the packs answer.
 */
public class Groups {
    private String group_id;
    private String group_name;
    private int display_order;
    private String type;
    private String price;
    private Data[] hero_assets;
    private Assets assets;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public Data[] getHero_assets() {
        return hero_assets;
    }

    public Assets getAssets() {
        return assets;
    }
}
