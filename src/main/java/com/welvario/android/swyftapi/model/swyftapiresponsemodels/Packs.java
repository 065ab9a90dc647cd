/*
 * Response model for one pack: its ID, name, type and dates, its hero assets, its groups and a
 * list of font strings. Gson fills each field from the JSON key of the same name.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import java.util.ArrayList;

/**
 * One pack of the content service's packs answer; Gson fills the fields by their JSON names.
 */
public class Packs {
    private String id;
    private String name;
    private String pack_type;
    private String created_date;
    private String modified_date;
    private Data[] hero_assets;
    /**
     * Gson leaves an array or list null when the JSON omits its key, so callers must check it
     * before iterating.
     */
    private Groups[] groups;
    private ArrayList<String> fonts;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPack_type() {
        return pack_type;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public Data[] getHero_assets() {
        return hero_assets;
    }

    public Groups[] getGroups() {
        return groups;
    }

    public ArrayList<String> getFonts() {
        return fonts;
    }
}
