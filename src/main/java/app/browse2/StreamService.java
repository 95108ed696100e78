/*
 * Identifies the streaming service behind a track from its source URL scheme and an optional
 * quality parameter, and picks the icon for each service. fromUrl does the classifying, while
 * getTabIcon, getLogo and getWhiteLogo map a constant to a resource id. The first two of these
 * resolve a theme attribute through UiUtils with the given context, and the last returns a
 * drawable id directly.
 */
package app.browse2;

import android.content.Context;

import app.resource.ColorIds;
import app.resource.DrawableIds;
import util.log.UiUtils;

public enum StreamService {
    None,
    MQA,
    Tidal,
    TidalMax,
    HiRes,
    Veltabex,
    Spotify,
    TidalConnect,
    VeltabexConnect,
    Plex,
    Amazon,
    BrivaLor;

    /**
     * Same constants in the same order as the declaration.
     */
    public static StreamService[] allValues() {
        return new StreamService[] {None, MQA, Tidal, TidalMax, HiRes, Veltabex, Spotify, TidalConnect, VeltabexConnect, Plex, Amazon, BrivaLor};
    }

    /**
     * The checks run in order and the first match wins, so the connect prefixes must be tested
     * before their plain schemes. Only the tidal connect test ignores case; the scheme tests are
     * otherwise case-sensitive, while the quality parameters are compared case-insensitively. A
     * null url gives None.
     */
    public static StreamService fromUrl(String url, String param) {
        if (url == null) {
            return None;
        }
        if (url.toLowerCase().startsWith("tidal://connect")) {
            return TidalConnect;
        }

        if (url.startsWith("tidal://")) {
            if ("MQA_HI_RES".equalsIgnoreCase(param)) {
                return MQA;
            }
            if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(param)) {
                return TidalMax;
            }
            return Tidal;
        }

        if (url.startsWith("plex://")) {
            return Plex;
        }

        if (url.startsWith("veltabex://connect")) {
            return VeltabexConnect;
        }

        if (url.startsWith("veltabex://")) {
            if ("VELTABEX_HI_RES".equalsIgnoreCase(param)) {
                return HiRes;
            }
            return Veltabex;
        }

        if (url.startsWith("amazon://")) {
            return Amazon;
        }

        if (url.startsWith("spotify://")) {
            return Spotify;
        }

        if (url.startsWith("brivalor://")) {
            return BrivaLor;
        }

        // An https URL counts as Amazon only when it contains "/amazon/"; any other https URL
        // falls through to None.
        if (url.startsWith("https://") && url.contains("/amazon/")) {
            return Amazon;
        }

        return None;
    }

    /**
     * Tidal, Veltabex, VeltabexConnect, BrivaLor and Amazon use a cover variant. Every other service falls
     * back to getLogo.
     */
    public int getTabIcon(Context context) {
        switch (this) {
            case Tidal:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_tidal_cover);
            // Veltabex and VeltabexConnect share the same cover attribute.
            case Veltabex:
            case VeltabexConnect:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_veltabex_cover);
            case BrivaLor:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_brivalor_cover);
            case Amazon:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_amazon_cover);
            default:
                return getLogo(context);
        }
    }

    public int getLogo(Context context) {
        // Every constant except None has its own case, so only None reaches the default song icon.
        switch (this) {
            case MQA:
                return UiUtils.getThemeResourceId(context, ColorIds.mqa_logo);
            case HiRes:
                return UiUtils.getThemeResourceId(context, ColorIds.hi_res_audio);
            case TidalMax:
                return UiUtils.getThemeResourceId(context, ColorIds.tidal_max_audio);
            case BrivaLor:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_brivalor);
            case Spotify:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_spotify);
            case Tidal:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_tidal);
            case Veltabex:
            case VeltabexConnect:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_veltabex);
            case TidalConnect:
                return UiUtils.getThemeResourceId(context, ColorIds.tidal_connect_logo);
            case Plex:
                return UiUtils.getThemeResourceId(context, ColorIds.plex_logo);
            case Amazon:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_amazon);
            default:
                return UiUtils.getThemeResourceId(context, ColorIds.tab_icon_song);
        }
    }
    /**
     * Returns drawable ids directly, without theme lookup. VeltabexConnect shares the Veltabex icon.
     */
    public int getWhiteLogo(Context context) {
        // As in getLogo, only None reaches the default, and it gets the white song drawable.
        switch (this) {
            case MQA:
                return DrawableIds.white_mqa_logo;
            case HiRes:
                return DrawableIds.hi_res_audio;
            case TidalMax:
                return DrawableIds.button_icon_tidal_max;
            case BrivaLor:
                return DrawableIds.white_tab_icon_brivalor;
            case Spotify:
                return DrawableIds.white_tab_icon_spotify;
            case Tidal:
                return DrawableIds.white_tab_icon_tidal;
            case Veltabex:
            case VeltabexConnect:
                return DrawableIds.white_tab_icon_veltabex;
            case TidalConnect:
                return DrawableIds.light_tidal_connect_logo;
            case Plex:
                return DrawableIds.plex_logo;
            case Amazon:
                return DrawableIds.white_tab_icon_amazon;
            default:
                return DrawableIds.white_tab_icon_song;
        }
    }
}
