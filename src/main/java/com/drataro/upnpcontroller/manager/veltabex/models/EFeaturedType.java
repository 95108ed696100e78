/*
 * Maps each featured-list constant to the exact string it is sent and received as, and converts
 * back with fromValue.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

public enum EFeaturedType {

    NEW_RELEASES("new-releases"),
    EDITOR_PICKS("editor-picks"),
    BEST_SELLERS("best-sellers"),
    MOST_STREAMED("most-streamed"),
    PRESS_AWARDS("press-awards"),
    EDITOR_PICKS_PLAYLIST("editor-picks(playlist)"),
    QOBUZISSIME("qobuzissims"),
    IDEAL_DISCOGRAPHY("ideal-discography"),
    ALBUM_OF_THE_WEEK("album-of-the-week"),
    MOST_FEATURED("most-featured"),
    HARMONIA_MUNDI("harmonia-mundi"),
    UNIVERSAL_CLASSIC("universal-classic"),
    UNIVERSAL_JAZZ("universal-jazz"),
    UNIVERSAL_JEUNESSE("universal-jeunesse"),
    UNIVERSAL_CHANSON("universal-chanson"),
    NEW_RELEASES_FULL("new-releases-full"),
    RECENT_RELEASES("recent-releases");
    
    private final String value;
    
    EFeaturedType(String value) {
        this.value = value;
    }
    
    /**
     * Scans the constants in order and returns the first whose string equals value exactly, case
     * included; null input or no match returns null, so fromValue("best-sellers") gives
     * BEST_SELLERS while fromValue("BEST_SELLERS") gives null.
     */
    public static EFeaturedType fromValue(String value) {
        if (value == null) return null;
        for (EFeaturedType _type : EFeaturedType.values()) {
            if (value.equals(_type.getValue())) {
                return _type;
            }
        }
        return null;
    }
    
    public String getValue() {
        return value;
    }
    
}
