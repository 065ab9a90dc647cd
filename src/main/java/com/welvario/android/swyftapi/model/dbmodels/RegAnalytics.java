/*
 * Mutable pair of strings, an ID value and a JSON value, with package-private fields behind plain
 * getters and setters.
 */
package com.welvario.android.swyftapi.model.dbmodels;

public class RegAnalytics {
    /**
     * Both fields start as null, and any class in the same package can read or write them
     * directly.
     */
    String ID_COLOUMN;
    String JSON_COLOUMN;

    public String getJSON_COLOUMN() {
        return JSON_COLOUMN;
    }

    public void setJSON_COLOUMN(String JSON_COLOUMN) {
        this.JSON_COLOUMN = JSON_COLOUMN;
    }

    public String getID_COLOUMN() {
        return ID_COLOUMN;
    }

    public void setID_COLOUMN(String ID_COLOUMN) {
        this.ID_COLOUMN = ID_COLOUMN;
    }
}
