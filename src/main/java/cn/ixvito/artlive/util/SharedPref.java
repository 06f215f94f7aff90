package cn.ixvito.artlive.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's preferences (file "artlive").
 */
public class SharedPref {
    private final SharedPreferences sp;

    public SharedPref(Context context) {
        sp = context.getSharedPreferences("artlive", Context.MODE_PRIVATE);
    }

    // null for a key never stored
    public String read(String key) {
        return sp.getString(key, null);
    }

    public void store(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
