package util.log;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import app.renderer.RendererController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.browse2.BrowsableItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;

/**
 * Static helpers for screen size, storage paths, URL host edits, random sampling, out-parameters,
 * null-tolerant comparisons, RSA key parsing and entity escaping.
 */
public abstract class DisplayUtils {

    /**
     * Returns null when the activity, its window manager or, below API 30, the display is missing,
     * so callers must check.
     */
    public static Point getScreenSize(Activity activity) {
        if (activity != null) {
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager != null) {
                // From API 30 the maximum window bounds are used, which do not shrink in
                // multi-window mode. Older versions read the default display metrics, so values
                // can differ between API levels on the same device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics windowMetrics = windowManager.getMaximumWindowMetrics();
                    if (windowMetrics != null) {
                        Rect bounds = windowMetrics.getBounds();
                        return new Point(bounds.width(), bounds.height());
                    }
                } else {
                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        return new Point(outMetrics.widthPixels, outMetrics.heightPixels);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false when the package is not found, and context must not be null. From API 30,
     * packages hidden by package-visibility rules also report false.
     */
    public static boolean isPackageInstalled(Context context, String ipk) {

        PackageManager pm = context.getPackageManager();
        boolean isAppInstalled = false;
        try {
            pm.getApplicationInfo(ipk, 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            /* suppress */
        }
        return isAppInstalled;
    }

    /**
     * Both branches resolve to the app-specific external files directory, falling back to the
     * internal files directory when it is unavailable. The folder is created if missing, with the
     * mkdirs result ignored, but the returned file itself is not created.
     */
    public static File getStorageFile(Context context, String name) {

        String spath = null;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable()) {
            File externalFilePath = context.getExternalFilesDir(null);
            if (externalFilePath == null) {
                spath = context.getFilesDir().getPath();
            } else {
                spath = externalFilePath.getPath();
            }
        } else {
            File extfile = DisplayUtils.getExternalDir(context);
            if (extfile != null) {
                spath = extfile.getPath();
            } else {
                File externalFilePath = context.getExternalFilesDir(null);
                if (externalFilePath == null) {
                    spath = context.getFilesDir().getPath();
                } else {
                    spath = externalFilePath.getPath();
                }
            }
        }

        /* Folder erzeugen */
        File sfolder = new File(spath);
        if (!sfolder.exists()) {
            sfolder.mkdirs();
        }

        return new File(spath + File.separator + name);
    }

    public static File getExternalDir(Context context) {

        return context.getExternalFilesDir(null);
    }

    public static boolean isExternalStorageRemovable() {

        return Environment.isExternalStorageRemovable();
    }

    /**
     * extrahiert Ip / Host aus url
     */
    public static String extractIpHost(String url) {

        String ip = null;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            String url2 = url.substring(url.indexOf("://") + 3);

            int colon = url2.indexOf(":");
            if (colon >= 0) {
                url2 = url2.substring(0, colon);
            }

            int splash = url2.indexOf("/");
            if (splash >= 0) {
                url2 = url2.substring(0, splash);
            }

            if (!url2.isEmpty()) {
                // The host is returned only when it has exactly four dot-separated parts. Digits
                // are not checked, so "a.b.c.d" also passes, while "example.com" gives null.
                if (url2.split("\\.").length == 4) {
                    ip = url2;
                }
            }
        }

        return ip;
    }

    // Drops the scheme prefix and the port, leaving the host part.
    public static String extractHost(String address){
        if(address != null ){
            int start = address.indexOf("://");
            if (start > 0) {
                address = address.substring(start + 3);
            }
            int path = address.indexOf("/");
            if (path > 0) {
                address = address.substring(0, path);
            }
            int end = address.indexOf(":");
            if (end > 0) {
                address = address.substring(0, end);
            }
        }
        return address;
    }


    /**
     * Returns resolved URLs of items whose URL or label appears in names, in encounter order,
     * skipping duplicates and empty URLs. Returns null when either list is null. The raw list
     * holds Strings.
     */
    public static ArrayList filterNames(ArrayList<MediaItem> knownToItems, ArrayList<String> names) {

        /* Beide Listen -> filtern */
        ArrayList<String> knownProtolItems = null;
        if (knownToItems != null && names != null) {
            knownProtolItems = new ArrayList<>();

            for (MediaItem ba : knownToItems) {

                RendererController rc = RendererController.getInstance();

                /* Alle auflistbaren Items */
                if (ba != null) {
                    String knownToUrl = rc.resolveMediaUrl(ba);

                    // A matching top-level item counts as a whole, and its tracks are not checked.
                    // The URL is added even when only the label matched.
                    if (names.contains(knownToUrl) || names.contains(ba.label)) {
                        if (!knownProtolItems.contains(knownToUrl) && !TextUtils.isEmpty(knownToUrl)) {
                            knownProtolItems.add(knownToUrl);
                        }
                        continue;
                    }
                }

                // Unmatched playlists are searched one level deep, and only tracks flagged local
                // are considered.
                if (ba instanceof PlaylistRecord) {
                    /* Playlist -> Track durchwandern */
                    ArrayList<BrowsableItem> tracks = ((PlaylistRecord) ba).getTracks();
                    for (BrowsableItem track : tracks) {
                        if (track != null && track.isLocal) {
                            String trackUrl = rc.resolveMediaUrl(track);
                            if ((names.contains(trackUrl) || names.contains(track.label)) &&
                                    !knownProtolItems.contains(trackUrl) && !TextUtils.isEmpty(trackUrl)) {
                                knownProtolItems.add(trackUrl);
                            }
                        }
                    }
                }
            }
        }

        return knownProtolItems;
    }


    /**
     * delayStart must come from SystemClock.elapsedRealtime(). Returns the milliseconds left but
     * never less than 100. A delay of 1000 started 950 ms ago gives 100 rather than 50, and an
     * overdue delay also gives 100.
     */
    public static long getRemainingDelay(long delayStart, long delay) {
        long rem = delay - (SystemClock.elapsedRealtime() - delayStart);
        return Math.max(rem, 100);
    }

    /**
     * Keeps the protocol, path and query; the fragment and user info are not carried over. A port
     * of -1 leaves the port out. On a malformed URL the stack trace is printed and the input is
     * returned unchanged.
     */
    public static String replaceHostAndPort(String url, String hostnew, int port) {

        String urlnew = url;

        try {
            URL urlurl = new URL(url);
            URL urlneu = new URL(urlurl.getProtocol(), hostnew, port, urlurl.getFile());
            urlnew = urlneu.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return urlnew;
    }


    /**
     * Keeps the original port; getPort returns -1 when the URL has none, so none is added.
     * Malformed input is returned unchanged without logging.
     */
    public static String replaceHost(String url, String hostnew) {

        String urlnew = url;

        try {
            URL urlurl = new URL(url);
            URL urlneu = new URL(urlurl.getProtocol(), hostnew, urlurl.getPort(), urlurl.getFile());
            urlnew = urlneu.toString();
        } catch (MalformedURLException e) {
        }

        return urlnew;
    }


    /**
     * Reservoir Sampling Random Algorithm
     */
    public static int[] randomSample(int count, int size) {

        // Returns min(count, size) distinct indices from 0..size-1 in no particular order. A
        // non-positive count or size gives an empty array, which also keeps every nextInt bound
        // below above zero.
        if (count <= 0 || size <= 0) {
            return new int[0];
        }

        /* Maximum size anwenden */
        int realsize = Math.min(count, size);

        /* Ergebnis Array */
        int[] ergebnis = new int[realsize];

        /* Zufallszahl */
        Random rand = new Random();

        /* Initiale Belegung mit Anfangsoffset */
        int offset = rand.nextInt(realsize);
        // Starts with 0..realsize-1 rotated by a random offset; realsize 3 with offset 1 gives [2,
        // 0, 1].
        for (int i = 0; i < realsize; i++) {
            ergebnis[(i + offset) % realsize] = i;
        }

        /* Durchmischen */
        for (int i = 0; i < realsize; i++) {
            /* indices */
            int rind1 = rand.nextInt(realsize);
            int rind2 = rand.nextInt(realsize);

            // Only distinct slots are exchanged, and the array stays a permutation of
            // 0..realsize-1.
            if (rind1 != rind2) {
                /* Swap */
                int tmp = ergebnis[rind1];
                ergebnis[rind1] = ergebnis[rind2];
                ergebnis[rind2] = tmp;
            }
        }

        /* Reservoir Sampling Algorithmus */
        for (int i1 = realsize; i1 < size; i1++) {
            // Each later index i1 enters with probability realsize/(i1+1) and replaces a random
            // slot. With realsize 3, index 9 is taken when rind is 0, 1 or 2 out of 0..9. Each
            // value is written at most once, so there are no duplicates.
            int rind = rand.nextInt(i1 + 1);
            if (rind < realsize) {
                ergebnis[rind] = i1;
            }
        }

        // When count >= size the reservoir loop never runs, and the result is a permutation of all
        // indices.
        return ergebnis;
    }

    /**
     * Writes rcode into slot 0 of a caller's out-parameter array. Returns false and writes nothing
     * when the array is null or empty.
     */
    public static boolean setFirstInt(int[] invar, int rcode) {
        if (invar != null && invar.length > 0) {
            invar[0] = rcode;
        } else {
            return false;
        }
        return true;
    }


    /**
     * Same contract as setFirstInt for long values.
     */
    public static boolean setFirstLong(long[] invar, long rcode) {
        if (invar != null && invar.length > 0) {
            invar[0] = rcode;
        } else {
            return false;
        }
        return true;
    }


    public static int parseIntOrDefault(String src, int defaultValue) {
        Integer value = parseIntOrNull(src);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }


    /**
     * Integer.parseInt throws NumberFormatException for null too, so null, blank, non-numeric and
     * out-of-range input all give null. Surrounding whitespace is not trimmed.
     */
    public static Integer parseIntOrNull(String src) {
        try {
            return Integer.parseInt(src);
        } catch (NumberFormatException e) {
            return null;
        }
    }


    /**
     * Two nulls are equal, one null never equals a value, and otherwise Integer.equals decides.
     */
    public static boolean equalsNullable(Integer ii1, Integer ii2) {

        boolean bret = true;

        if (ii1 != null && ii2 != null) {
            bret = ii1.equals(ii2);
        } else {
            if (!(ii1 == null && ii2 == null)) {
                bret = false;
            }
        }

        return bret;
    }


    /**
     * Two nulls are equal, one null never equals a string, and otherwise the case-insensitive
     * comparison decides.
     */
    public static boolean equalsIgnoreCaseNullable(String ii1, String ii2) {

        boolean bret = true;

        if (ii1 != null && ii2 != null) {
            bret = ii1.equalsIgnoreCase(ii2);
        } else {
            if (!(ii1 == null && ii2 == null)) {
                bret = false;
            }
        }

        return bret;
    }


    /**
     * Parst einen DER-kodierten RSA-Public-Key (SEQUENCE aus Modulus und Exponent).
     */
    public static PublicKey parsePublicKey(byte[] b) {

        // Parses a DER-encoded RSA public key given as a bare SEQUENCE of modulus and exponent.
        // Returns null on null input, on any structural mismatch and on any exception, so callers
        // only ever need to test for null.
        PublicKey mPublicKey = null;
        /* Length */
        int length = 0;

        /* Null-Parameter */
        if (b == null) {
            return mPublicKey;
        }

        /* Max Longe : b.length */
        length = b.length;

        /* Zerlegen */
        DataInputStream dis = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            dis = new DataInputStream(bais);
            /* Sequenz */
            if (dis.readByte() == 0x30) {
                /* Länge */
                int llen = dis.readUnsignedByte();
                /* laden */
                int mlen = 0;
                int elen = 0;
                // Only the long length forms are accepted for the outer SEQUENCE: 0x81 with one
                // length byte and 0x82 with two. A short-form length byte below 0x80 is rejected.
                if (llen == 0x81) {
                    /* Lese Länge */
                    mlen = dis.readUnsignedByte();
                } else if (llen == 0x82) {
                    mlen = dis.readUnsignedShort();
                } else {
                    /* Parsefehler */
                    dis.close();
                    return mPublicKey;
                }
                /* Prüfe Length: Kopf (Tag und Längenangabe) plus Inhalt */
                elen = llen - 126;
                // The header size follows from the length marker. 0x81 (129) minus 126 gives 3
                // bytes (tag, marker, one length byte), and 0x82 (130) gives 4. Header plus
                // declared content must equal the array length exactly; for example, 0x82 with
                // content length 266 needs exactly 270 bytes. Trailing or missing bytes fail here.
                if ((elen + mlen) != length) {
                    /* Parsefehler */
                    dis.close();
                    return mPublicKey;
                }

                /* Integer ? */
                if (dis.readUnsignedByte() != 0x02) {
                    /* Parsefehler */
                    dis.close();
                    return mPublicKey;
                }

                /* Modulus */
                llen = dis.readUnsignedByte();
                // The modulus length also accepts only the forms 0x81 and 0x82. A modulus INTEGER
                // shorter than 128 bytes, which DER writes with a short-form length, is therefore
                // rejected.
                if (llen == 0x82) {
                    llen = dis.readUnsignedShort();
                } else if (llen == 0x81) {
                    llen = dis.readUnsignedByte();
                } else {
                    /* Parsefehler */
                    dis.close();
                    return mPublicKey;
                }
                /* Laden */
                byte[] nmod = new byte[llen];
                // A short read means the input ended early. Comparing read's count with the
                // expected length also catches the -1 returned at end of stream.
                if (dis.read(nmod) != llen) {
                    /* Parsefehler */
                    dis.close();
                    return mPublicKey;
                } else {
                    /* Integer ? */
                    if (dis.readUnsignedByte() != 0x02) {
                        /* Parsefehler */
                        dis.close();
                        return mPublicKey;
                    } else {
                        /* Länge */
                        llen = dis.readUnsignedByte();
                        /* Laden */
                        byte[] nexp = new byte[llen];
                        // The exponent length is one plain length byte. Both INTEGERs are later
                        // converted with signum 1, so the 0x00 byte DER places before a modulus
                        // with its top bit set does not change the value.
                        if (dis.read(nexp) != llen) {
                            /* Parsefehler */
                            dis.close();
                            return mPublicKey;
                        } else {
                            /* Umsetzen */
                            RSAPublicKeySpec pubkeySpec = new RSAPublicKeySpec(new BigInteger(1, nmod),
                                                                               new BigInteger(1, nexp));
                            // A spec the provider rejects makes generatePublic throw, and the
                            // outer catch turns that into a null result.
                            KeyFactory factory = KeyFactory.getInstance("RSA");
                            mPublicKey = factory.generatePublic(pubkeySpec);
                            dis.close();
                        }
                    }
                }
            } else {
                /* Parsefehler */
                dis.close();
            }
        } catch (Exception e) {
            // EOF on truncated input, I/O errors and key factory exceptions all end here, leaving
            // the result null.
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e1) { /* suppress */ }
            }
        }

        return mPublicKey;
    }


    /**
     * Filled once from ENTITIES in the static block below. Keys are names such as "amp"; values
     * are the one-character strings. unescapeHtml reads it.
     */
    public static final HashMap ENTITY_LOOKUP = new HashMap();

    /**
     * Each pair is {character, entity name without '&' and ';'}. unescapeHtml only matches names
     * up to 8 characters, so a longer name added here would never be decoded.
     */
    public static final String[][] ENTITIES = new String[][]{
            new String[]{"\"", "quot"},          // " - double-quote
            new String[]{"&", "amp"},            // \u0026 - ampersand
            new String[]{"<", "lt"},             // \u003c - less-than
            new String[]{">", "gt"},             // \u003e - greater-than
            new String[]{"\u00A0", "nbsp"},      // \u00A0 - non-breaking space
            new String[]{"\u00A1", "iexcl"},     // \u00A1 - inverted exclamation mark
            new String[]{"\u00A2", "cent"},      // \u00A2 - cent sign
            new String[]{"\u00A3", "pound"},     // \u00A3 - pound sign
            new String[]{"\u00A4", "curren"},    // \u00A4 - currency sign
            new String[]{"\u00A5", "yen"},       // \u00A5 - yen sign = yuan sign
            new String[]{"\u00A6", "brvbar"},    // \u00A6 - broken bar = broken vertical bar
            new String[]{"\u00A7", "sect"},      // \u00A7 - section sign
            new String[]{"\u00A8", "uml"},       // \u00A8 - diaeresis = spacing diaeresis
            new String[]{"\u00A9", "copy"},      // \u00A9 - copyright sign
            new String[]{"\u00AA", "ordf"},      // \u00AA - feminine ordinal indicator
            new String[]{"\u00AB", "laquo"},     // \u00AB - left-pointing double angle quotation mark = left pointing guillemet
            new String[]{"\u00AC", "not"},       // \u00AC - not sign = angled dash
            new String[]{"\u00AD", "shy"},       // \u00AD - soft hyphen = discretionary hyphen
            new String[]{"\u00AE", "reg"},       // \u00AE - registered sign = registered trade mark sign
            new String[]{"\u00AF", "macr"},      // \u00AF - macron = spacing macron = overline  APL overbar
            new String[]{"\u00B0", "deg"},       // \u00B0 - degree sign
            new String[]{"\u00B1", "plusmn"},    // \u00B1 - plus-minus sign +/ - plus-or-minus sign
            new String[]{"\u00B2", "sup2"},      // \u00B2 - superscript two = superscript digit two = squared
            new String[]{"\u00B3", "sup3"},      // \u00B3 - superscript three = superscript digit three = cubed
            new String[]{"\u00B4", "acute"},     // \u00B4 - acute accent = spacing acute
            new String[]{"\u00B5", "micro"},     // \u00B5 - micro sign
            new String[]{"\u00B6", "para"},      // \u00B6 - pilcrow sign = paragraph sign
            new String[]{"\u00B7", "middot"},    // \u00B7 - middle dot = Georgian comma  Greek middle dot
            new String[]{"\u00B8", "cedil"},     // \u00B8 - cedilla = spacing cedilla
            new String[]{"\u00B9", "sup1"},      // \u00B9 - superscript one = superscript digit one
            new String[]{"\u00BA", "ordm"},      // \u00BA - masculine ordinal indicator
            new String[]{"\u00BB", "raquo"},     // \u00BB - right-pointing double angle quotation mark = right pointing guillemet
            new String[]{"\u00BC", "frac14"},    // \u00BC - vulgar fraction one quarter = fraction one quarter
            new String[]{"\u00BD", "frac12"},    // \u00BD - vulgar fraction one half = fraction one half
            new String[]{"\u00BE", "frac34"},    // \u00BE - vulgar fraction three quarters = fraction three quarters
            new String[]{"\u00BF", "iquest"},    // \u00BF - inverted question mark = turned question mark
            new String[]{"\u00C0", "Agrave"},    // \u00C0 - latin capital letter A with grave = latin capital letter A grave
            new String[]{"\u00C1", "Aacute"},    // \u00C1 - latin capital letter A with acute
            new String[]{"\u00C2", "Acirc"},     // \u00C2 - latin capital letter A with circumflex
            new String[]{"\u00C3", "Atilde"},    // \u00C3 - latin capital letter A with tilde
            new String[]{"\u00C4", "Auml"},      // \u00C4 - latin capital letter A with diaeresis
            new String[]{"\u00C5", "Aring"},     // \u00C5 - latin capital letter A with ring above = latin capital letter A ring
            new String[]{"\u00C6", "AElig"},     // \u00C6 - latin capital letter A with AE = latin capital ligature AE
            new String[]{"\u00C7", "Ccedil"},    // \u00C7 - latin capital letter C with cedilla
            new String[]{"\u00C8", "Egrave"},    // \u00C8 - latin capital letter E with grave
            new String[]{"\u00C9", "Eacute"},    // \u00C9 - latin capital letter E with acute
            new String[]{"\u00CA", "Ecirc"},     // \u00CA - latin capital letter E with circumflex
            new String[]{"\u00CB", "Euml"},      // \u00CB - latin capital letter E with diaeresis
            new String[]{"\u00CC", "Igrave"},    // \u00CC - latin capital letter I with grave
            new String[]{"\u00CD", "Iacute"},    // \u00CD - latin capital letter I with acute
            new String[]{"\u00CE", "Icirc"},     // \u00CE - latin capital letter I with circumflex
            new String[]{"\u00CF", "Iuml"},      // \u00CF - latin capital letter I with diaeresis
            new String[]{"\u00D0", "ETH"},       // \u00D0 - latin capital letter ETH
            new String[]{"\u00D1", "Ntilde"},    // \u00D1 - latin capital letter N with tilde
            new String[]{"\u00D2", "Ograve"},    // \u00D2 - latin capital letter O with grave
            new String[]{"\u00D3", "Oacute"},    // \u00D3 - latin capital letter O with acute
            new String[]{"\u00D4", "Ocirc"},     // \u00D4 - latin capital letter O with circumflex
            new String[]{"\u00D5", "Otilde"},    // \u00D5 - latin capital letter O with tilde
            new String[]{"\u00D6", "Ouml"},      // \u00D6 - latin capital letter O with diaeresis
            new String[]{"\u00D7", "times"},     // \u00D7 - multiplication sign
            new String[]{"\u00D8", "Oslash"},    // \u00D8 - latin capital letter O with stroke = latin capital letter O slash
            new String[]{"\u00D9", "Ugrave"},    // \u00D9 - latin capital letter U with grave
            new String[]{"\u00DA", "Uacute"},    // \u00DA - latin capital letter U with acute
            new String[]{"\u00DB", "Ucirc"},     // \u00DB - latin capital letter U with circumflex
            new String[]{"\u00DC", "Uuml"},      // \u00DC - latin capital letter U with diaeresis
            new String[]{"\u00DD", "Yacute"},    // \u00DD - latin capital letter Y with acute
            new String[]{"\u00DE", "THORN"},     // \u00DE - latin capital letter THORN
            new String[]{"\u00DF", "szlig"},     // \u00DF - latin small letter sharp s = ess-zed
            new String[]{"\u00E0", "agrave"},    // \u00E0 - latin small letter a with grave = latin small letter a grave
            new String[]{"\u00E1", "aacute"},    // \u00E1 - latin small letter a with acute
            new String[]{"\u00E2", "acirc"},     // \u00E2 - latin small letter a with circumflex
            new String[]{"\u00E3", "atilde"},    // \u00E3 - latin small letter a with tilde
            new String[]{"\u00E4", "auml"},      // \u00E4 - latin small letter a with diaeresis
            new String[]{"\u00E5", "aring"},     // \u00E5 - latin small letter a with ring above = latin small letter a ring
            new String[]{"\u00E6", "aelig"},     // \u00E6 - latin small letter ae = latin small ligature ae
            new String[]{"\u00E7", "ccedil"},    // \u00E7 - latin small letter c with cedilla
            new String[]{"\u00E8", "egrave"},    // \u00E8 - latin small letter e with grave
            new String[]{"\u00E9", "eacute"},    // \u00E9 - latin small letter e with acute
            new String[]{"\u00EA", "ecirc"},     // \u00EA - latin small letter e with circumflex
            new String[]{"\u00EB", "euml"},      // \u00EB - latin small letter e with diaeresis
            new String[]{"\u00EC", "igrave"},    // \u00EC - latin small letter i with grave
            new String[]{"\u00ED", "iacute"},    // \u00ED - latin small letter i with acute
            new String[]{"\u00EE", "icirc"},     // \u00EE - latin small letter i with circumflex
            new String[]{"\u00EF", "iuml"},      // \u00EF - latin small letter i with diaeresis
            new String[]{"\u00F0", "eth"},       // \u00F0 - latin small letter eth
            new String[]{"\u00F1", "ntilde"},    // \u00F1 - latin small letter n with tilde
            new String[]{"\u00F2", "ograve"},    // \u00F2 - latin small letter o with grave
            new String[]{"\u00F3", "oacute"},    // \u00F3 - latin small letter o with acute
            new String[]{"\u00F4", "ocirc"},     // \u00F4 - latin small letter o with circumflex
            new String[]{"\u00F5", "otilde"},    // \u00F5 - latin small letter o with tilde
            new String[]{"\u00F6", "ouml"},      // \u00F6 - latin small letter o with diaeresis
            new String[]{"\u00F7", "divide"},    // \u00F7 - division sign
            new String[]{"\u00F8", "oslash"},    // \u00F8 - latin small letter o with stroke = latin small letter o slash
            new String[]{"\u00F9", "ugrave"},    // \u00F9 - latin small letter u with grave
            new String[]{"\u00FA", "uacute"},    // \u00FA - latin small letter u with acute
            new String[]{"\u00FB", "ucirc"},     // \u00FB - latin small letter u with circumflex
            new String[]{"\u00FC", "uuml"},      // \u00FC - latin small letter u with diaeresis
            new String[]{"\u00FD", "yacute"},    // \u00FD - latin small letter y with acute
            new String[]{"\u00FE", "thorn"},     // \u00FE - latin small letter thorn
            new String[]{"\u00FF", "yuml"},      // \u00FF - latin small letter y with diaeresis
            new String[]{"\u0152", "OElig"},     // \u0152 - latin capital ligature oe
            new String[]{"\u0153", "oelig"},     // \u0153 - latin small ligature oe
            new String[]{"\u0160", "Scaron"},    // \u0160 - latin capital letter s with caron
            new String[]{"\u0161", "scaron"},    // \u0161 - latin small letter s with caron
            new String[]{"\u0178", "Yuml"},      // \u0178 - latin capital letter y with diaeresis
            new String[]{"\u0192", "fnof"},      // \u0192 - latin small letter f with hook = function = florin
            new String[]{"\u02C6", "circ"},      // \u02C6 - modifier letter circumflex accent
            new String[]{"\u02DC", "tilde"},     // \u02DC - small tilde
            new String[]{"\u2002", "ensp"},      // \u2002 - en space
            new String[]{"\u2003", "emsp"},      // \u2003 - em space
            new String[]{"\u2009", "thinsp"},    // \u2009 - thin space
            new String[]{"\u200C", "zwnj"},      // \u200C - zero width non-joiner
            new String[]{"\u200D", "zwj"},       // \u200D - zero width joiner
            new String[]{"\u200E", "lrm"},       // \u200E - left-to-right mark
            new String[]{"\u200F", "rlm"},       // \u200F - right-to-left mark
            new String[]{"\u2013", "ndash"},     // \u2013 - en dash
            new String[]{"\u2014", "mdash"},     // \u2014 - em dash
            new String[]{"\u2018", "lsquo"},     // \u2018 - left single quotation mark
            new String[]{"\u2019", "rsquo"},     // \u2019 - right single quotation mark
            new String[]{"\u201A", "sbquo"},     // \u201A - single low-9 quotation mark
            new String[]{"\u201C", "ldquo"},     // \u201C - left double quotation mark
            new String[]{"\u201D", "rdquo"},     // \u201D - right double quotation mark
            new String[]{"\u201E", "bdquo"},     // \u201E - double low-9 quotation mark
            new String[]{"\u2020", "dagger"},    // \u2020 - dagger
            new String[]{"\u2021", "Dagger"},    // \u2021 - double dagger
            new String[]{"\u2022", "bull"},      // \u2022 - bullet = black small circle
            new String[]{"\u2026", "hellip"},    // \u2026 - horizontal ellipsis = three dot leader
            new String[]{"\u2030", "permil"},    // \u2030 - per mille sign
            new String[]{"\u2032", "prime"},     // \u2032 - prime = minutes = feet
            new String[]{"\u2033", "Prime"},     // \u2033 - double prime = seconds = inches
            new String[]{"\u2039", "lsaquo"},    // \u2039 - single left-pointing angle quotation mark
            new String[]{"\u203A", "rsaquo"},    // \u203A - single right-pointing angle quotation mark
            new String[]{"\u203E", "oline"},     // \u203E - overline = spacing overscore
            new String[]{"\u20AC", "euro"},      // \u20AC - euro sign
            new String[]{"\u2122", "trade"},     // \u2122 - trade mark sign
            new String[]{"\u2190", "larr"},      // \u2190 - leftwards arrow
            new String[]{"\u2191", "uarr"},      // \u2191 - upwards arrow
            new String[]{"\u2192", "rarr"},      // \u2192 - rightwards arrow
            new String[]{"\u2193", "darr"},      // \u2193 - downwards arrow
            new String[]{"\u2194", "harr"},      // \u2194 - left right arrow
            new String[]{"\u21B5", "crarr"},     // \u21B5 - downwards arrow with corner leftwards = carriage return
            new String[]{"\u2308", "lceil"},     // \u2308 - left ceiling = apl upstile
            new String[]{"\u2309", "rceil"},     // \u2309 - right ceiling
            new String[]{"\u230A", "lfloor"},    // \u230A - left floor = apl downstile
            new String[]{"\u230B", "rfloor"},    // \u230B - right floor
            new String[]{"\u25CA", "loz"},       // \u25CA - lozenge
            new String[]{"\u2660", "spades"},    // \u2660 - black spade suit
            new String[]{"\u2663", "clubs"},     // \u2663 - black club suit = shamrock
            new String[]{"\u2665", "hearts"},    // \u2665 - black heart suit = valentine
            new String[]{"\u2666", "diams"},     // \u2666 - black diamond suit
            new String[]{"\u2200", "forall"},    // \u2200 - for all
            new String[]{"\u2202", "part"},      // \u2202 - partial differential
            new String[]{"\u2203", "exist"},     // \u2203 - there exists
            new String[]{"\u2205", "empty"},     // \u2205 - empty set = null set
            new String[]{"\u2207", "nabla"},     // \u2207 - nabla = backward difference
            new String[]{"\u2208", "isin"},      // \u2208 - element of
            new String[]{"\u2209", "notin"},     // \u2209 - not an element of
            new String[]{"\u220B", "ni"},        // \u220B - contains as member
            new String[]{"\u220F", "prod"},      // \u220F - n-ary product = product sign
            new String[]{"\u2211", "sum"},       // \u2211 - n-ary sumation
            new String[]{"\u2212", "minus"},     // \u2212 - minus sign
            new String[]{"\u2217", "lowast"},    // \u2217 - asterisk operator
            new String[]{"\u221A", "radic"},     // \u221A - square root
            new String[]{"\u221D", "prop"},      // \u221D - proportional to
            new String[]{"\u221E", "infin"},     // \u221E - infinity
            new String[]{"\u2220", "ang"},       // \u2220 - angle
            new String[]{"\u2227", "and"},       // \u2227 - logical and = wedge
            new String[]{"\u2228", "or"},        // \u2228 - logical or = vee
            new String[]{"\u2229", "cap"},       // \u2229 - intersection = cap
            new String[]{"\u222A", "cup"},       // \u222A - union = cup
            new String[]{"\u222B", "int"},       // \u222B - integral
            new String[]{"\u2234", "there4"},    // \u2234 - therefore
            new String[]{"\u223C", "sim"},       // \u223C - tilde operator = varies with = similar to
            new String[]{"\u2245", "cong"},      // \u2245 - approximately equal to
            new String[]{"\u2248", "asymp"},     // \u2248 - almost equal to = asymptotic to
            new String[]{"\u2260", "ne"},        // \u2260 - not equal to
            new String[]{"\u2261", "equiv"},     // \u2261 - identical to
            new String[]{"\u2264", "le"},        // \u2264 - less-than or equal to
            new String[]{"\u2265", "ge"},        // \u2265 - greater-than or equal to
            new String[]{"\u2282", "sub"},       // \u2282 - subset of
            new String[]{"\u2283", "sup"},       // \u2283 - superset of
            new String[]{"\u2284", "nsub"},      // \u2284 - not a subset of
            new String[]{"\u2286", "sube"},      // \u2286 - subset of or equal to
            new String[]{"\u2287", "supe"},      // \u2287 - superset of or equal to
            new String[]{"\u2295", "oplus"},     // \u2295 - circled plus = direct sum
            new String[]{"\u2297", "otimes"},    // \u2297 - circled times = vector product
            new String[]{"\u22A5", "perp"},      // \u22A5 - up tack = orthogonal to = perpendicular
            new String[]{"\u22C5", "sdot"},      // \u22C5 - dot operator
            new String[]{"\u0391", "Alpha"},     // \u0391 - greek capital letter alpha
            new String[]{"\u0392", "Beta"},      // \u0392 - greek capital letter beta
            new String[]{"\u0393", "Gamma"},     // \u0393 - greek capital letter gamma
            new String[]{"\u0394", "Delta"},     // \u0394 - greek capital letter delta
            new String[]{"\u0395", "Epsilon"},   // \u0395 - greek capital letter epsilon
            new String[]{"\u0396", "Zeta"},      // \u0396 - greek capital letter zeta
            new String[]{"\u0397", "Eta"},       // \u0397 - greek capital letter eta
            new String[]{"\u0398", "Theta"},     // \u0398 - greek capital letter theta
            new String[]{"\u0399", "Iota"},      // \u0399 - greek capital letter iota
            new String[]{"\u039A", "Kappa"},     // \u039A - greek capital letter kappa
            new String[]{"\u039B", "Lambda"},    // \u039B - greek capital letter lambda
            new String[]{"\u039C", "Mu"},        // \u039C - greek capital letter mu
            new String[]{"\u039D", "Nu"},        // \u039D - greek capital letter nu
            new String[]{"\u039E", "Xi"},        // \u039E - greek capital letter xi
            new String[]{"\u039F", "Omicron"},   // \u039F - greek capital letter omicron
            new String[]{"\u03A0", "Pi"},        // \u03A0 - greek capital letter pi
            new String[]{"\u03A1", "Rho"},       // \u03A1 - greek capital letter rho
            new String[]{"\u03A3", "Sigma"},     // \u03A3 - greek capital letter sigma
            new String[]{"\u03A4", "Tau"},       // \u03A4 - greek capital letter tau
            new String[]{"\u03A5", "Upsilon"},   // \u03A5 - greek capital letter upsilon
            new String[]{"\u03A6", "Phi"},       // \u03A6 - greek capital letter phi
            new String[]{"\u03A7", "Chi"},       // \u03A7 - greek capital letter chi
            new String[]{"\u03A8", "Psi"},       // \u03A8 - greek capital letter psi
            new String[]{"\u03A9", "Omega"},     // \u03A9 - greek capital letter omega
            new String[]{"\u03B1", "alpha"},     // \u03B1 - greek small letter alpha
            new String[]{"\u03B2", "beta"},      // \u03B2 - greek small letter beta
            new String[]{"\u03B3", "gamma"},     // \u03B3 - greek small letter gamma
            new String[]{"\u03B4", "delta"},     // \u03B4 - greek small letter delta
            new String[]{"\u03B5", "epsilon"},   // \u03B5 - greek small letter epsilon
            new String[]{"\u03B6", "zeta"},      // \u03B6 - greek small letter zeta
            new String[]{"\u03B7", "eta"},       // \u03B7 - greek small letter eta
            new String[]{"\u03B8", "theta"},     // \u03B8 - greek small letter theta
            new String[]{"\u03B9", "iota"},      // \u03B9 - greek small letter iota
            new String[]{"\u03BA", "kappa"},     // \u03BA - greek small letter kappa
            new String[]{"\u03BB", "lambda"},    // \u03BB - greek small letter lambda
            new String[]{"\u03BC", "mu"},        // \u03BC - greek small letter mu
            new String[]{"\u03BD", "nu"},        // \u03BD - greek small letter nu
            new String[]{"\u03BE", "xi"},        // \u03BE - greek small letter xi
            new String[]{"\u03BF", "omicron"},   // \u03BF - greek small letter omicron
            new String[]{"\u03C0", "pi"},        // \u03C0 - greek small letter pi
            new String[]{"\u03C1", "rho"},       // \u03C1 - greek small letter rho
            new String[]{"\u03C2", "sigmaf"},    // \u03C2 - greek small letter final sigma
            new String[]{"\u03C3", "sigma"},     // \u03C3 - greek small letter sigma
            new String[]{"\u03C4", "tau"},       // \u03C4 - greek small letter tau
            new String[]{"\u03C5", "upsilon"},   // \u03C5 - greek small letter upsilon
            new String[]{"\u03C6", "phi"},       // \u03C6 - greek small letter phi
            new String[]{"\u03C7", "chi"},       // \u03C7 - greek small letter chi
            new String[]{"\u03C8", "psi"},       // \u03C8 - greek small letter psi
            new String[]{"\u03C9", "omega"},     // \u03C9 - greek small letter omega
            new String[]{"\u03D1", "thetasym"},  // \u03D1 - greek small letter theta symbol
            new String[]{"\u03D2", "upsih"},     // \u03D2 - greek upsilon with hook symbol
            new String[]{"\u03D6", "piv"},       // \u03D6 - greek pi symbol
    };

    static {
        // This block builds the reverse of each ENTITIES pair, name to character. It must stay
        // below the ENTITIES declaration: static initializers run in source order, and ENTITIES
        // would still be null above it. A repeated name would overwrite the earlier entry.
        for (int i = 0, imax = ENTITIES.length; i < imax; i++) {
            String[] dst = ENTITIES[i];
            ENTITY_LOOKUP.put(dst[1].toString(), dst[0]);
        }
    }


    /**
     * Replaces markup characters and a few currency and symbol signs with named references. These
     * are exactly the names unescapeBasicEntities decodes. Null or empty input is returned
     * unchanged.
     */
    public static String escapeXml(String src) {
        /* Abbruch bei null-values */
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        /* Passende Fälle ersetzen */
        src = src.replace("&", "&amp;");
        // '&' is replaced first because every later replacement inserts a new '&'. Moving that
        // step down would turn "<" into "&amp;lt;".
        src = src.replace("<", "&lt;");
        src = src.replace(">", "&gt;");
        src = src.replace("\"", "&quot;");
        src = src.replace("'", "&apos;");
        src = src.replace("¢", "&cent;");
        src = src.replace("£", "&pound;");
        src = src.replace("¥", "&yen;");
        src = src.replace("€", "&euro;");
        src = src.replace("§", "&sect;");
        src = src.replace("©", "&copy;");
        src = src.replace("®", "&reg;");
        src = src.replace("™", "&trade;");

        return src;
    }


    /**
     * Decodes the thirteen named entities in the map below plus numeric references in the
     * printable ASCII range. Null or empty input is returned unchanged. Each '&' is examined only
     * once, so "&amp;lt;" becomes "&lt;" and is not decoded a second time.
     */
    public static String unescapeBasicEntities(String src) {

        /* Abbruch bei null-values */
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        /* Prüfen */
        String[] enti = src.split("&");
        // String.split drops trailing empty strings. A text without '&', or with '&' characters
        // only at its end, gives one part and is returned unchanged.
        if (enti.length > 1) {
            Map<String, String> pattern = new HashMap<String, String>() {{
                put("trade;", "™");
                put("reg;", "®");
                put("copy;", "©");
                put("sect;", "§");
                put("euro;", "€");
                put("yen;", "¥");
                put("pound;", "£");
                put("cent;", "¢");
                put("apos;", "'");
                put("quot;", "\"");
                put("gt;", ">");
                put("lt;", "<");
                put("amp;", "&");
            }};

            StringBuilder tmpbuild = new StringBuilder();
            tmpbuild.append(enti[0]);
            /* Rest untersuchen */
            for (int i = 1; i < enti.length; i++) {
                String tseg = enti[i];
                /* Seperator -> keine Entität */
                int ein = tseg.indexOf(";");
                // A segment without ';' cannot hold an entity, so the '&' removed by split is put
                // back in front of it.
                if (ein < 0) {
                    tmpbuild.append("&").append(tseg);
                } else {
                    /* Erkenne Nummerische Entitäten */
                    if (tseg.startsWith("#")) {
                        /* Zahlencode-Entität */
                        String central = tseg.substring(1, ein);
                        String postfix = tseg.substring(ein + 1);
                        int digcode;
                        // "&#65;" parses decimal 65 and "&#x41;" parses hex 41. A parse failure is
                        // logged and the segment is kept literally.
                        if (!central.startsWith("x") && !central.startsWith("X")) {
                            try {
                                digcode = Integer.parseInt(central, 10);
                            } catch (Exception e) {
                                Logger2.error("Util", e.toString());
                                digcode = -1;
                            }
                        } else {
                            String xdigit = central.substring(1);
                            try {
                                digcode = Integer.parseInt(xdigit, 16);
                            } catch (Exception e) {
                                Logger2.error("Util", e.toString());
                                digcode = -1;
                            }
                        }
                        /* Code => Chars */
                        if (digcode == -1) {
                            tmpbuild.append("&").append(tseg);
                        } else {
                            // Only codes 32..126 become characters. Any other valid number is
                            // dropped while the text after ';' is kept, so "&#233;x" becomes "x".
                            if (digcode < 32 || digcode > 126) {
                                tmpbuild.append(postfix);
                            } else {
                                tmpbuild.append((char) digcode);
                                tmpbuild.append(postfix);
                            }
                        }
                    } else {
                        /* Bekannte Entitäten suchen und ersetzen, sonst & + übernehmen */
                        String replace = pattern.get(tseg.substring(0, ein + 1));
                        // The map key includes the ';' and uses only the first ';' in the segment.
                        // "&amp;x" looks up "amp;" and appends "&" then "x"; unknown names keep
                        // their '&'.
                        if (replace != null) {
                            tmpbuild.append(replace);
                            tmpbuild.append(tseg.substring(ein + 1));
                        } else {
                            tmpbuild.append("&").append(tseg);
                        }
                    }
                }
            }

            src = tmpbuild.toString();
        }

        return src;
    }


    /**
     * Decodes named entities from ENTITIES plus decimal or hex numeric references; null input
     * throws. The writer is only created on the first replacement, so the same string is returned
     * when nothing matched. Text that does not form a known entity is copied unchanged.
     */
    public static final String unescapeHtml(String str) {

        int len = str.length();
        StringWriter writer = null;

        /* i zeigt auf das Zeichen nach einem '&' */
        int i = 1;
        // last marks the start of input not yet copied to writer, and i always points just past a
        // candidate '&'.
        int last = 0;

        while (true) {
            // Starting with i = 1 makes an empty or one-character string return at once. An '&' in
            // the last position can never begin an entity.
            if (i >= len || str.charAt(i - 1) == '&') {
                if (i >= len) {
                    if (writer != null) {
                        writer.append(str.substring(last, len));
                        str = writer.toString();
                    }
                    return str;
                }

                /* Semikolon innerhalb der naechsten 9 Zeichen suchen */
                int nextSemi;
                // Scans at most 9 positions for ';', which fits the longest name in ENTITIES
                // ("thetasym", 8 characters). For "&amp;x" with i = 1 the loop stops at nextSemi =
                // 4.
                for (nextSemi = i; nextSemi < len && nextSemi < i + 9 && str.charAt(nextSemi) != ';'; nextSemi++) {
                }

                // A match needs a ';' inside the window and a body of at least 2 characters
                // between '&' and ';', so "&;" and "&a;" stay literal. No ';', or one at i + 9 or
                // beyond, leaves the text as is.
                if (nextSemi != len && nextSemi >= i + 2 && nextSemi != i + 9) {
                    // In a numeric reference, "&#65;" parses "65" in base 10, while "&#x41;" and
                    // "&#X41;" parse "41" in base 16; both yield 'A'.
                    if (str.charAt(i) == '#') {
                        final int nextIdx = i + 1;
                        final char c = str.charAt(nextIdx);
                        int radix;
                        int handleOffest;
                        if (c != 'x' && c != 'X') {
                            radix = 10;
                            handleOffest = nextIdx;
                        } else {
                            handleOffest = i + 2;
                            radix = 16;
                        }
                        try {
                            int charval = Integer.parseInt(str.substring(handleOffest, nextSemi), radix);
                            // A value outside Unicode, such as "&#x110000;" or "&#-1;", is not a
                            // character and stays in the text like an unparsable number.
                            if (!Character.isValidCodePoint(charval)) {
                                throw new NumberFormatException();
                            }
                            if (writer == null) {
                                writer = new StringWriter(str.length());
                            }
                            writer.append(str.substring(last, i - 1));
                            // Code points above 0xFFFF do not fit in one char and are written as a
                            // surrogate pair, so "&#x1F600;" becomes two chars.
                            if (charval > 0xffff) {
                                char[] chars = Character.toChars(charval);
                                writer.write(chars[0]);
                                writer.write(chars[1]);
                            } else {
                                writer.write(charval);
                            }
                        } catch (NumberFormatException e) {
                            // An unparsable number such as "&#x;" or "&#zz;" stays in the text.
                            // Scanning resumes after the '#' without moving last, so the literal
                            // characters are copied later.
                            i = nextIdx;
                            continue;
                        }
                        // Jumps past the ';' so the decoded reference is not copied again and the
                        // next '&' is checked from here.
                        last = nextSemi + 1;
                        i = last;
                        continue;
                    }

                    /* Normale Entity ohne Hash */
                    CharSequence ref = (CharSequence) ENTITY_LOOKUP.get(str.substring(i, nextSemi));
                    // Lookup uses the exact, case-sensitive name without '&' and ';'. "&Agrave;"
                    // and "&agrave;" map to different characters, and unknown names stay literal.
                    if (ref != null) {
                        if (writer == null) {
                            writer = new StringWriter(str.length());
                        }
                        writer.append(str.substring(last, i - 1));
                        writer.append(ref);
                        last = nextSemi + 1;
                        i = last;
                        continue;
                    }
                }
            }
            i++;
        }
    }

}
