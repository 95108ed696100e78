/*
 * Maps browse and sort modes to integer codes and back. The codes are grouped in separate ranges
 * rather than numbered one after another.
 */
package com.drataro.upnpcontroller.data;

public enum EBrowseSort {
    UNSORTED(-1),
    SONG(0),
    ALBUM(1),
    YEAR(2),
    GENRE(3),
    ARTIST(4),
    ALBUM_ARTIST(5),
    TRACK(6),
    COMPOSER(7),
    LAST_MOD(8),

    UPNP(99),
    RADIO(100),
    TIDAL(101),
    VELTABEX(102),
    AMAZON(103),
    BRIVALOR(104),

    SPOTIFY(199),
    INPUT(200),

    LOADING(300),

    USB(400),

    ;

    private final int value;

    EBrowseSort(int value) {
        this.value = value;
    }

    /**
     * This is a linear scan over the constants. Any code that no constant carries, such as 50,
     * falls back to UNSORTED, which the code -1 also yields.
     */
    public static EBrowseSort fromValue(int value) {
        for (EBrowseSort e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return UNSORTED;
    }

    public int getValue() {
        return value;
    }
}
