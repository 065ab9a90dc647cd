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
     * Marks groupId as this table's primary key through the project's TableAnnotationPK
     * annotation.
     */
    @TableAnnotationPK(primaryKey = "groupId")
    private String groupId;
    private String groupName;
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
        // Returns assetUrl, which may be null when it has not been set.
        return getAssetUrl();
    }

    @Override
    public boolean equals(Object obj) {
        // Negates Object.equals, so an instance is never equal to itself and is equal to every
        // other object.
        return !super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Derives the hash from assetUrl alone, so assetUrl must be non-null whenever the object
        // is hashed, for example as a HashMap key.
        return getAssetUrl().hashCode();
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
     * Writes every field with writeUTF in a fixed order, so a null field throws
     * NullPointerException and the whole write fails.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(packId);
        out.writeUTF(packName);
        out.writeUTF(assetId);
        out.writeUTF(assetName);
        out.writeUTF(asset_path);
        out.writeUTF(assetUrl);
        out.writeUTF(groupId);
        out.writeUTF(groupName);
        out.writeUTF(display_order);
        out.writeUTF(misSpecsJson);
        out.writeUTF(misSpecsUrl);
        out.writeUTF(misFontPath);
        out.writeUTF(misFontUrl);
        out.writeUTF(assetType);
        out.writeUTF(fonts);
    }

    /**
     * Reads the fields back in exactly the order writeObject wrote them; changing either order, or
     * adding a field to only one method, shifts every later value.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        packId = in.readUTF();
        packName = in.readUTF();
        assetId = in.readUTF();
        assetName = in.readUTF();
        asset_path = in.readUTF();
        assetUrl = in.readUTF();
        groupId = in.readUTF();
        groupName = in.readUTF();
        display_order = in.readUTF();
        misSpecsJson = in.readUTF();
        misSpecsUrl = in.readUTF();
        misFontPath = in.readUTF();
        misFontUrl = in.readUTF();
        assetType= in.readUTF();
        fonts = in.readUTF();
    }
}
