package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * One asset (also a hero asset) in the packs answer; a make-it-say asset also carries the
 * MisSpecs fields (sizes, font, insets and text padding).
 */
public class Data extends MisSpecs {
    /**
     * The field names are the JSON keys, so renaming one stops it being filled.
     */
    private String id;
    private String name;
    private String url;
    private String specs;
    /**
     * A String here, whereas Groups reads display_order as an int.
     */
    private String display_order;
    private String misId;
    private String imageName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSpecs() {
        return specs;
    }

    public String getDisplay_order() {
        return display_order;
    }

    public String getMisId() {
        return misId;
    }

    public String getImageName() {
        return imageName;
    }
}
