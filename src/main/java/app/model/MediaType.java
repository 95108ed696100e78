/*
 * Kinds of playable media, covering songs, albums, radio, playlists, inputs and per-service songs
 * and containers, each with a final code from 1 to 18. fromCode scans the constants for a matching
 * code, and all lists them in code order.
 */
package app.model;

public enum MediaType {
    /**
     * Codes start at 1, so no constant has code 0 and each code is one more than the constant's
     * ordinal().
     */
    SONG(1),
    ALBUM(2),
    RADIO(3),
    UPNP_SONG(4),
    UPNP_ALBUM(5),
    PLAYLIST(6),
    UPNP_CONTAINER(7),
    TIDAL_SONG(8),
    TIDAL_CONTAINER(9),
    VELTABEX_SONG(10),
    VELTABEX_CONTAINER(11),
    INPUT(12),
    AMAZON_SONG(13),
    AMAZON_CONTAINER(14),
    AMAZON_MIX(15),
    AMAZON_PLAYLIST(16),
    BRIVALOR_SONG(17),
    BRIVALOR_CONTAINER(18),
    ;

    public final int code;

    MediaType(int code) {
        this.code = code;
    }

    public static MediaType fromCode(int code) {
        for (MediaType item : MediaType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        // Any code outside 1 to 18, including 0, returns null.
        return null;
    }

    public static MediaType[] all() {
        return new MediaType[] {
            SONG, ALBUM, RADIO, UPNP_SONG, UPNP_ALBUM, PLAYLIST, UPNP_CONTAINER, TIDAL_SONG,
            TIDAL_CONTAINER, VELTABEX_SONG, VELTABEX_CONTAINER, INPUT, AMAZON_SONG, AMAZON_CONTAINER,
            AMAZON_MIX, AMAZON_PLAYLIST, BRIVALOR_SONG, BRIVALOR_CONTAINER,
        };
    }

    public int getCode() {
        return code;
    }
}
