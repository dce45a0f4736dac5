package com.ixtadex.gsrtc.bus.models;

/**
 * A shopping tab's label and the path of its products.
 */
public class TabbedLabelPath {

    private String tabLabel;
    private String path;

    public TabbedLabelPath(String tabLabel, String path) {
        this.tabLabel = tabLabel;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
