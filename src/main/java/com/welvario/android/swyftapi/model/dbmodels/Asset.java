/*
 * Mutable record of one asset entry, holding every value as a string: pack, asset and group
 * identifiers and names, local path and download URL, type, display order, and the mis spec, font
 * and fonts strings. Identity and hashing are split, because equals is inherited identity while
 * hashCode and toString both go by assetUrl. Java serialization skips default field handling and
 * goes through the private writeObject and readObject pair, which must list the fields in the same
 * sequence.
 */
package com.welvario.android.swyftapi.model.dbmodels;

import com.welvario.android.swyftapi.db.TableAnnotationPK;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App AssetController DB table
 */
// serialized field by field through writeObject/readObject
public class Asset implements Serializable {
    private String packId;
    private String packName;
    private String assetId;
    private String assetName;
    private String asset_path;
    private String assetUrl;
    private String assetType;
    /**
     * This is the only field carrying the TableAnnotationPK marker, with groupId given as its
     * primaryKey value.
     */
    @TableAnnotationPK(primaryKey = "groupId")
    private String groupId;
    private String groupName;
    /**
     * Held as text, so a plain string comparison puts "10" before "9". Numeric ordering needs the
     * value parsed first.
     */
    private String display_order;
    private String misSpecsUrl;
    private String misSpecsJson;
    private String misFontPath;
    private String misFontUrl;
    private String fonts;

    public String getAsset_path() {
        return asset_path;
    }

    public void setAsset_path(String asset_path) {
        this.asset_path = asset_path;
    }

    public String getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(String display_order) {
        this.display_order = display_order;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    @Override
    public String toString() {
        // Returns the asset URL itself, which is null when none was set.
        return getAssetUrl();
    }

    @Override
    public boolean equals(Object obj) {
        // Uses Object's identity test, so two separate Asset instances with the same assetUrl are
        // not equal even though they hash alike. A HashSet therefore keeps both.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Derives the hash from assetUrl alone; an asset without one hashes to 0.
        return getAssetUrl() == null ? 0 : getAssetUrl().hashCode();
    }

    public String getMisSpecsJson() {
        return misSpecsJson;
    }

    public void setMisSpecsJson(String misSpecsJson) {
        this.misSpecsJson = misSpecsJson;
    }

    public String getMisFontPath() {
        return misFontPath;
    }

    public void setMisFontPath(String misFontPath) {
        this.misFontPath = misFontPath;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getMisSpecsUrl() {
        return misSpecsUrl;
    }

    public void setMisSpecsUrl(String misSpecsUrl) {
        this.misSpecsUrl = misSpecsUrl;
    }

    public String getMisFontUrl() {
        return misFontUrl;
    }

    public void setMisFontUrl(String misFontUrl) {
        this.misFontUrl = misFontUrl;
    }

    public String getFonts() {
        return fonts;
    }

    public void setFonts(String fonts) {
        this.fonts = fonts;
    }

    /**
     * Writes every field as an object in a fixed order, so unset (null) fields come back null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order here is the stream format. misSpecsJson comes before misSpecsUrl, and
        // assetType sits near the end, unlike the declaration order; readObject mirrors exactly
        // this sequence.
        out.writeObject(packId);
        out.writeObject(packName);
        out.writeObject(assetId);
        out.writeObject(assetName);
        out.writeObject(asset_path);
        out.writeObject(assetUrl);
        out.writeObject(groupId);
        out.writeObject(groupName);
        out.writeObject(display_order);
        out.writeObject(misSpecsJson);
        out.writeObject(misSpecsUrl);
        out.writeObject(misFontPath);
        out.writeObject(misFontUrl);
        out.writeObject(assetType);
        out.writeObject(fonts);
    }

    /**
     * Reads back the fifteen strings in the order writeObject wrote them. Adding or moving a field
     * means changing both methods, or values silently land in the wrong fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        packId = (String) in.readObject();
        packName = (String) in.readObject();
        assetId = (String) in.readObject();
        assetName = (String) in.readObject();
        asset_path = (String) in.readObject();
        assetUrl = (String) in.readObject();
        groupId = (String) in.readObject();
        groupName = (String) in.readObject();
        display_order = (String) in.readObject();
        misSpecsJson = (String) in.readObject();
        misSpecsUrl = (String) in.readObject();
        misFontPath = (String) in.readObject();
        misFontUrl = (String) in.readObject();
        assetType = (String) in.readObject();
        fonts = (String) in.readObject();
    }
}
