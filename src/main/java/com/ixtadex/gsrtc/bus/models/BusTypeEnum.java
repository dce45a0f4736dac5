/*
 * Known bus types, each with a typeName string identical to its constant name.
 */
package com.ixtadex.gsrtc.bus.models;

public enum BusTypeEnum {

    EXPRESS("EXPRESS"),
    GURJARNAGRI("GURJARNAGRI"),
    SLEEPER("SLEEPER"),
    VOLVO("VOLVO");

    private final String typeName;

    BusTypeEnum(String typeName) {
        this.typeName=typeName;
    }

    public String typeName() {
        return typeName;
    }

    /**
     * Matches the constant name ignoring case, so "volvo" gives VOLVO. An unknown name, or null,
     * matches nothing and returns null, so callers must check for null.
     */
    public static BusTypeEnum parse(String typeName) {
        BusTypeEnum bte = null;
        for (BusTypeEnum item : BusTypeEnum.values()) {
            if (item.name().equalsIgnoreCase(typeName)) {
                bte = item;
                break;
            }
        }
        return bte;
    }
}
