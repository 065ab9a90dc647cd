/*
 * Read-only view of one mis specification: version, minimum size, font name, size and colour,
 * inset and text padding rectangles, and a line limit. Nothing here assigns a field, so every
 * value is set from outside these methods or stays at its default.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import android.graphics.Rect;

public class MisSpecs {
    private String version;
    private int minWidth;
    private int minHeight;
    private String fontName;
    private int fontSize;
    private String fontColor;
    /**
     * The Rect objects are returned as they are, so a caller mutating one changes this object too.
     * Either may be null.
     */
    private Rect misInsets;
    private Rect textAreaPadding;
    private int maxLines;//number of max lines in multilines

    public String getVersion() {
        return version;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public Rect getMisInsets() {
        return misInsets;
    }

    public Rect getTextAreaPadding() {
        return textAreaPadding;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
