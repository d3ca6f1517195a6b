// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp.simplesettings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds {@link SimpleSettings}.
 */
public final class SimpleSettingsProvider {

    /**
     * App-wide settings, kept as strings in one SharedPreferences file, written at once (commit)
     * so they outlive the process. SharedPreferences is thread-safe.
     */
    public static final class SimpleSettings {

        private static final String FILE_NAME = "d.sp.simplesettings";

        private static SharedPreferences preferences(Context context) {
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        /**
         * @return the value, or null when the key is not set.
         */
        public static String getValue(Context context, String key) {
            return preferences(context).getString(key, null);
        }

        public static int getInt(Context context, String key, int defaultValue) {
            String value = getValue(context, key);
            return value == null ? defaultValue : Integer.parseInt(value);
        }

        public static long getLong(Context context, String key, long defaultValue) {
            String value = getValue(context, key);
            return value == null ? defaultValue : Long.parseLong(value);
        }

        public static boolean getBoolean(Context context, String key, boolean defaultValue) {
            String value = getValue(context, key);
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }

        public static void setValue(Context context, String key, String value) {
            preferences(context).edit().putString(key, value).commit();
        }

        public static void setValue(Context context, String key, int value) {
            setValue(context, key, Integer.toString(value));
        }

        public static void setValue(Context context, String key, long value) {
            setValue(context, key, Long.toString(value));
        }

        public static void setValue(Context context, String key, boolean value) {
            setValue(context, key, Boolean.toString(value));
        }

        private SimpleSettings() {
        }
    }

    private SimpleSettingsProvider() {
    }
}
