/*
 * Row object for a content pack, with its ID, name, active flag, creation and modification dates,
 * icon and background URLs, and pack type, read and written through accessors.
 */
package com.welvario.android.swyftapi.model.dbmodels;

/**
 * App pack DB table; the columns are these fields' names.
 */
public class Pack {
    private String id;
    private String name;
    private int active;
    private String created_date;
    private String modified_date;
    private String iconUrl;
    private String packType;
    private String backgroundUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Despite its name, this returns the stored int flag rather than a boolean, so callers compare
     * the value themselves.
     */
    public int isActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }
}
