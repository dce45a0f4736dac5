package com.ixtadex.gsrtc.bus.models;

/**
 * One shopping tab: its label and the path of its products.
 */
public class TabbedProductsItemResponse {

    private String tabLabel;
    private String path;

    public String getTabLabel() {
        return tabLabel;
    }

    public String getPath() {
        return path;
    }
}
