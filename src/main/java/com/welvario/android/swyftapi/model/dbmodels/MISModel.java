/*
 * Mutable record of one asset's mis layout spec: pack, asset and group descriptors, plus minimum
 * size, image and font names, font size and colour, nine-patch insets, text padding and a line
 * limit. The layout values are stored as ints, though width, height and font size are read back as
 * floats. The custom writeObject and readObject carry only the spec values and maxLines. As a
 * result, packId, packName, assetId, assetName, asset_path, assetUrl, groupId, groupName and
 * display_order are not in the stream and come back null after deserialization.
 */
package com.welvario.android.swyftapi.model.dbmodels;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App MISModel DB model
 */
public class MISModel implements Serializable {
    private String packId;
    private String packName;
    private String assetId;
    private String assetName;
    private String asset_path;
    private String assetUrl;
    private String groupId;
    private String groupName;
    private String display_order;
    private String misId;
    /**
     * Stored as an int but returned by getMinWidth as a float; minHeight is handled the same way.
     */
    private int minWidth;
    private int minHeight;
    private String imageName;
    private String fontName;
    private int fontSize;
    private String fontColor;
    private int maxLines;//number of max lines in multilines
    /**
     * Four nine-patch inset values, each set separately. Nothing checks that they are non-negative
     * or that they fit within minWidth and minHeight.
     */
    private int ninePatchLeft;
    private int ninePatchTop;
    private int ninePatchRight;
    private int ninePatchBottom;
    /**
     * Text padding per side, unchecked ints just like the insets.
     */
    private int textPaddingLeft;
    private int textPaddingTop;
    private int textPaddingRight;
    private int textPaddingBottom;

    /**
     * Widens the stored int to float. The setter takes an int, so a fractional size can never be
     * stored.
     */
    public float getFontSize() {
        return fontSize;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontName() {
        return fontName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getMisId() {
        return misId;
    }

    @Override
    public String toString() {
        // Concatenates with no separators, so misId "m1", minWidth 40 and minHeight 20 begin the
        // result as "m14020", and adjacent numbers cannot be told apart. Null strings print as
        // "null", the insets appear as top, left, right, bottom, and maxLines is left out.
        return ""
                +misId
                +minWidth
                +minHeight
                +imageName
                +fontName
                +fontSize
                +fontColor
                +ninePatchTop
                +ninePatchLeft
                +ninePatchRight
                +ninePatchBottom
                +textPaddingTop
                +textPaddingLeft
                +textPaddingRight
                +textPaddingBottom
                ;
    }

    /**
     * Uses writeUTF for misId, imageName, fontName and fontColor, so each must be non-null before
     * serializing or a NullPointerException is thrown. Each must also encode to at most 65535
     * bytes. The ints go left, top, right, bottom for both insets and padding, then maxLines last.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(misId);
        out.writeInt(minWidth);
        out.writeInt(minHeight);
        out.writeUTF(imageName);
        out.writeUTF(fontName);
        out.writeInt(fontSize);
        out.writeUTF(fontColor);
        out.writeInt(ninePatchLeft);
        out.writeInt(ninePatchTop);
        out.writeInt(ninePatchRight);
        out.writeInt(ninePatchBottom);
        out.writeInt(textPaddingLeft);
        out.writeInt(textPaddingTop);
        out.writeInt(textPaddingRight);
        out.writeInt(textPaddingBottom);
        out.writeInt(maxLines);
    }

    /**
     * Must read exactly the sequence writeObject produced. Because the neighbouring ints share one
     * type, a swapped pair would still load without error but with exchanged values, for example
     * the left and top insets trading places.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        misId = in.readUTF();
        minWidth = in.readInt();
        minHeight = in.readInt();
        imageName = in.readUTF();
        fontName = in.readUTF();
        fontSize = in.readInt();
        fontColor = in.readUTF();
        ninePatchLeft = in.readInt();
        ninePatchTop = in.readInt();
        ninePatchRight = in.readInt();
        ninePatchBottom = in.readInt();
        textPaddingLeft = in.readInt();
        textPaddingTop = in.readInt();
        textPaddingRight = in.readInt();
        textPaddingBottom = in.readInt();
        maxLines = in.readInt();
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

    public String getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(String display_order) {
        this.display_order = display_order;
    }

    public void setMisId(String misId) {
        this.misId = misId;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAsset_path() {
        return asset_path;
    }

    public void setAsset_path(String asset_path) {
        this.asset_path = asset_path;
    }

    public int getNinePatchTop() {
        return ninePatchTop;
    }

    public void setNinePatchTop(int ninePatchTop) {
        this.ninePatchTop = ninePatchTop;
    }

    public int getNinePatchLeft() {
        return ninePatchLeft;
    }

    public void setNinePatchLeft(int ninePatchLeft) {
        this.ninePatchLeft = ninePatchLeft;
    }

    public int getNinePatchBottom() {
        return ninePatchBottom;
    }

    public void setNinePatchBottom(int ninePatchBottom) {
        this.ninePatchBottom = ninePatchBottom;
    }

    public int getNinePatchRight() {
        return ninePatchRight;
    }

    public void setNinePatchRight(int ninePatchRight) {
        this.ninePatchRight = ninePatchRight;
    }

    public int getTextPaddingTop() {
        return textPaddingTop;
    }

    public void setTextPaddingTop(int textPaddingTop) {
        this.textPaddingTop = textPaddingTop;
    }

    public int getTextPaddingLeft() {
        return textPaddingLeft;
    }

    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
    }

    public int getTextPaddingBottom() {
        return textPaddingBottom;
    }

    public void setTextPaddingBottom(int textPaddingBottom) {
        this.textPaddingBottom = textPaddingBottom;
    }

    public int getTextPaddingRight() {
        return textPaddingRight;
    }

    public void setTextPaddingRight(int textPaddingRight) {
        this.textPaddingRight = textPaddingRight;
    }

    /**
     * Returns 0 when never set, and the value survives serialization as the final int in the
     * stream.
     */
    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
