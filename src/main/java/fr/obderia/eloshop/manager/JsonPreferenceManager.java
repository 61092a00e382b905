/*
 * Base for stores that keep one value of type T under a single key in the app's default shared
 * preferences. The value is loaded when the object is built and written back on save. Integer
 * types are stored as a plain int, and every other type is serialized to JSON with Gson.
 */
package fr.obderia.eloshop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class JsonPreferenceManager<T> {
    protected T mData;
    private SharedPreferences mPreferences;
    private String mPreferenceName;
    private Type mType;
    /**
     * When true, a missing key loads as "[]" instead of "{}".
     */
    private boolean mIsArray;

    public JsonPreferenceManager(Context context, String preferenceName, Type type) {
        init(context, preferenceName, type, false);
    }

    public JsonPreferenceManager(Context context, String preferenceName, Type type, boolean array) {
        init(context, preferenceName, type, array);
    }

    public void init(Context context, String preferenceName, Type type, boolean array) {
        mType = type;
        mIsArray = array;
        mPreferenceName = preferenceName;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mData = loadData();
    }

    @SuppressWarnings("unchecked")
    private T loadData() {
        T result = null;

        if (mType.equals(Integer.class)) {
            // A missing key yields 0, so a fresh OfferManager starts at 0.
            result = (T) new Integer(mPreferences.getInt(mPreferenceName, 0));
        } else {
            String jsonData = mPreferences.getString(mPreferenceName, mIsArray ? "[]" : "{}");
            Gson gson = new Gson();
            result = gson.fromJson(jsonData, mType);
        }

        return result;
    }

    public void save() {
        if (mType.equals(Integer.class)) {
            // A null value is written as 0.
            putInt(mPreferenceName, mData == null ? 0 : (Integer) mData);
        } else {
            Gson gson = new Gson();
            putString(mPreferenceName, gson.toJson(mData, mType));
        }
    }

    /**
     * Replaces mData with the stored value, dropping any unsaved in-memory changes.
     */
    public void reload() {
        mData = loadData();
    }

    private void putString(String name, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(name, value);
        // commit writes synchronously, so save returns only after the value is persisted.
        editor.commit();
    }
    private void putInt(String name, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }
}
