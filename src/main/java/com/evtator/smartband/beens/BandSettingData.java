/*
 * Mutable holder for one setting; fields are null or 0 until set.
 */
package com.evtator.smartband.beens;

/**
 * One band parameter: its code, its column name and its value.
 */
public class BandSettingData {

    private int paramCode;
    private String paramColumn;
    /**
     * Kept as text whatever the parameter's kind, so readers convert it themselves; paramCode and
     * paramColumn are not checked against each other.
     */
    private String value;

    public int getParamCode() {
        return paramCode;
    }

    public void setParamCode(int paramCode) {
        this.paramCode = paramCode;
    }

    public String getParamColumn() {
        return paramColumn;
    }

    public void setParamColumn(String paramColumn) {
        this.paramColumn = paramColumn;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
