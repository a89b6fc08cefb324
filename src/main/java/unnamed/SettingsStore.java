/*
 * Stores the app list's column count in a private preferences file, reading 4 until a value is
 * set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 界面设置：应用列表的列数
 */
public class SettingsStore {

    private static final String PREFS_NAME = "settings_sp";
    /**
     * BaseActivity listens for changes of this key.
     */
    private static final String KEY_LIST_COLUMN = "list_column";
    private static final int DEFAULT_LIST_COLUMN = 4;

    /**
     * Goes through the application context, so any Context gives the same file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getListColumn(Context context) {
        return getPreferences(context).getInt(KEY_LIST_COLUMN, DEFAULT_LIST_COLUMN);
    }

    /**
     * Returns the value stored.
     */
    public static int setListColumn(Context context, int column) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate getListColumn already sees it.
        getPreferences(context).edit().putInt(KEY_LIST_COLUMN, column).apply();
        return column;
    }
}
