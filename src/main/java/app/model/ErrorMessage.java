/*
 * Describes one error by name, type and integer code, with a fallback text. resolveMessage turns
 * the code into a localized string through the codes table and a Context, falling back to the
 * stored text. matches compares an incoming error's identity fields against this one.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import app.resource.StringResources;
import util.log.Logger2;

import java.util.Arrays;
import java.util.List;

public class ErrorMessage {
    public boolean resolved;
    public final String tag = ErrorMessage.class.getName();
    /**
     * Indexed by code: each entry is a string resource id, or null for no mapping. For example,
     * code 1 resolves brivalor_account_being_used_elsewhere and code 0 resolves nothing.
     */
    public final List codes = Arrays.asList(new Integer[] {
            null,
            StringResources.brivalor_account_being_used_elsewhere
    });

    public String name;
    public int code;
    public String fallback;
    public String type;

    public ErrorMessage(String name, String type, int code, String fallback) {
        this.name = name;
        this.code = code;
        this.fallback = fallback;
        this.type = type;
    }

    public String resolveMessage(Context context) {
        String message = null;

        // The bounds check keeps negative or too-large codes from indexing the list; with two
        // entries, only codes 0 and 1 are looked up.
        if ((code >= 0) && (code < codes.size())) {
            try {
                Integer mappedResource = (Integer) codes.get(code);
                if (mappedResource != null) {
                    message = context.getString(mappedResource.intValue());
                }
            } catch (Exception e) {
                Logger2.error(tag, e.toString());
            }
        }

        // Covers out-of-range codes, null table entries and failed lookups; for example, code 0
        // maps to null and returns fallback.
        if (message == null) {
            message = fallback;
        }

        return message;
    }

    /**
     * The message argument is never compared; two errors match when name, type and code are equal,
     * and TextUtils.equals treats two null strings as equal.
     */
    public boolean matches(String name, String type, int code, String message) {
        boolean isMatched = TextUtils.equals(this.name, name);
        if (!isMatched) {
            return false;
        }
        isMatched = TextUtils.equals(this.type, type);
        if (!isMatched) {
            return false;
        }
        isMatched = this.code == code;
        return isMatched;
    }
}
