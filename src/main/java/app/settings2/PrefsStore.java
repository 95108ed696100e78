package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Thin wrapper around named {@link android.content.SharedPreferences} tables.
 *
 * A subclass selects its native table name through {@link #getNativeTable()} and inherits boolean, int, long, and string accessors.
 * It also inherits helpers to reload, append, or remove persisted string lists.
 */
public abstract class PrefsStore {

    public abstract Context getContext();

    /**
     * Clears every key in the named table, not the native one, and does nothing when the context
     * or table name is null. apply() updates the in-memory map at once and writes to disk in the
     * background.
     */
    public void clearAll(String table) {
        Context c = getContext();
        if (c != null && table != null) {
            SharedPreferences prefs = c.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Rebuilds a list stored as a count plus one string per index, all in the native table: the
     * count under the key named by table, the items under keyRoot + index. Missing or empty
     * entries are skipped, so the result can be shorter than the stored count. Order follows the
     * index.
     */
    @NonNull
    public ArrayList<String> reloadStringList(String table, String keyRoot) {
        ArrayList<String> list = new ArrayList<>();
        // This is the two-argument overload, so table is the key of the count in the native table.
        // An absent count gives 0 and an empty list.
        int size = getInt(table, 0);
        for(int d = 0; d < size; d++) {
            String id = getString(keyRoot + d, null);
            if (!TextUtils.isEmpty(id)) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * Appends id once and rewrites the whole list. It returns the list that was passed in, or the
     * reloaded one when list is null. An empty id, or an id already present, leaves both the list
     * and the store untouched.
     */
    public ArrayList<String> addToStringList(String table, String keyRoot, ArrayList<String> list, String id) {
        if (list == null) {
            list = reloadStringList(table, keyRoot);
        }
        if (!TextUtils.isEmpty(id)) {
            if (!list.contains(id)) {
                list.add(id);
                // The count is written before the items, and every index is rewritten so the
                // stored keys match the list exactly.
                setInt(table, list.size());
                for(int d = 0; d < list.size(); d++) {
                    setString(keyRoot + d, list.get(d));
                }
            }
        }
        return list;
    }

    /**
     * Removes every occurrence of id, then shifts the remaining entries down in the store. An
     * empty or absent id writes nothing.
     */
    public ArrayList<String> removeFromStringList(String table, String keyRoot, ArrayList<String> list, String id) {
        if (list == null) {
            list = reloadStringList(table, keyRoot);
        }
        if (!TextUtils.isEmpty(id)) {
            if (list.contains(id)) {
                int previousListSize = list.size();
                while(list.contains(id)) {
                    list.remove(id);
                }
                setInt(table, list.size());
                int d;
                for (d = 0; d < list.size(); d++) {
                    setString(keyRoot + d, list.get(d));
                }
                // Deletes the tail keys that are no longer used. Example: removing b from [a, b,
                // c] leaves key0=a and key1=c, and key2 is removed here because previousListSize
                // is 3 and the new size is 2.
                for (d = list.size(); d < previousListSize; d++) {
                    removeKey(keyRoot + d);
                }
            }
        }
        return list;
    }

    // ======================== Native / In-store Tables ======================

    /**
     * Returns the default table name; null unless a subclass overrides it.
     */
    public String getNativeTable() {
        // With a null table every single-table accessor below does nothing. Getters return their
        // default, and setters and removeKey write nothing, because the table-taking overloads
        // skip a null table.
        return null;
    }

    /**
     * Getter boolean value from in-store table.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(getNativeTable(), key, defaultValue);
    }

    /**
     * Setter boolean value for in-store table.
     */
    public void setBoolean(String key, boolean value) {
        setBoolean(getNativeTable(), key, value);
    }

    /**
     * Getter int value from in-store table.
     */
    public int getInt(String key, int defaultValue) {
        return getInt(getNativeTable(), key, defaultValue);
    }

    /**
     * Setter int value for in-store table.
     */
    public void setInt(String key, int value) {
        setInt(getNativeTable(), key, value);
    }

    /**
     * Getter long value from in-store table.
     */
    public long getLong(String key, long defaultValue) {
        return getLong(getNativeTable(), key, defaultValue);
    }

    /**
     * Setter long value for in-store table.
     */
    public void setLong(String key, long value) {
        setLong(getNativeTable(), key, value);
    }

    /**
     * Getter String value from in-store table.
     */
    public String getString(String key, String defaultValue) {
        return getString(getNativeTable(), key, defaultValue);
    }

    /**
     * Setter String value for in-store table.
     */
    public void setString(String key, String value) {
        setString(getNativeTable(), key, value);
    }

    /**
     * Remove key/value pair from in-store table.
     */
    public void removeKey(String key) {
        removeKey(getNativeTable(), key);
    }

    // ======================== SharePreferences reference ====================

    /**
     * Getter boolean value by key and table name.
     */
    public boolean getBoolean(String table, String key, boolean defaultValue) {
        // A null context, table or key yields defaultValue. If the key holds a value of another
        // type, SharedPreferences throws ClassCastException instead of returning the default.
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Setter boolean value by key and table.
     */
    public void setBoolean(String table, String key, boolean value) {
        // A null context, table or key makes this a no-op. apply() is asynchronous, so the value
        // may not be on disk when this returns.
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Getter int value by key and table.
     */
    public int getInt(String table, String key, int defaultValue) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Setter int value by key and table.
     */
    public void setInt(String table, String key, int value) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Getter long value by key and table.
     */
    public long getLong(String table, String key, long defaultValue) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Setter long value by key and table.
     */
    public void setLong(String table, String key, long value) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Getter String value by key and table.
     */
    public String getString(String table, String key, String defaultValue) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Setter String value by key and table.
     */
    public void setString(String table, String key, String value) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Remove key/value pair by key and table.
     */
    public void removeKey(String table, String key) {
        Context context = getContext();
        if (context != null && table != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
