/*
 * Keeps the app's persisted counters and flags as static getters and setters over SimpleSettings.
 * Most of them read or write one string key and fall back to a fixed default when that key is
 * absent. The outer class holds the app-start and song-view counters, the rate-app answer and the
 * purchase flags. The nested Ads class holds the ad sync time, the popup switches, the
 * interstitial pacing values and the ad consent status. Each increment method reads the count,
 * adds one, writes it back and returns the new value, so the caller's count includes the current
 * event.
 */
package app.kit;

import android.content.Context;

import app.R;

import com.google.ads.consent.ConsentStatus;

import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

public final class AppSettings {
    public static final int APP_START_COUNT_ASK_USER_TO_RATE_APP_PERIOD = 3;
    public static final int SHOW_RATING_FRAGMENT_AT_APP_START = 3;

    /**
     * Values are stored under these exact strings, so renaming a key makes later reads fall back
     * to the default instead of the value saved under the old name.
     */
    private static final String KEY_APP_START_COUNT = "app.start_count";
    private static final String KEY_SONG_VIEW_COUNT = "app.song_view_count";
    private static final String KEY_USER_ACCEPTED_TO_RATE_APP = "user.accepted_to_rate_app";
    private static final String KEY_USER_HAS_SUBSCRIPTION = "user.has_subscription";
    private static final String KEY_USER_PURCHASED_AD_REMOVAL = "user.purchased_ad_removal";

    /**
     * Returns 0 until the first increment, so the first incrementAppStartCount call stores and
     * returns 1.
     */
    public static int getAppStartCount(final Context context) {
        return SimpleSettings.getInt(context, KEY_APP_START_COUNT, 0);
    }

    /**
     * synchronized on the AppSettings class, so two concurrent callers of this method cannot both
     * read the same old count and store the same result. Example: stored 2 gives a stored and
     * returned 3.
     */
    public static synchronized int incrementAppStartCount(final Context context) {
        final int appStartCount = getAppStartCount(context) + 1;
        SimpleSettings.setValue(context, KEY_APP_START_COUNT, appStartCount);
        return appStartCount;
    }

    public static int getSongViewCount(final Context context) {
        return SimpleSettings.getInt(context, KEY_SONG_VIEW_COUNT, 0);
    }

    /**
     * Same read-add-write under the class lock as incrementAppStartCount; the count starts from
     * the default 0.
     */
    public static synchronized int incrementSongViewCount(final Context context) {
        final int songViewCount = getSongViewCount(context) + 1;
        SimpleSettings.setValue(context, KEY_SONG_VIEW_COUNT, songViewCount);
        return songViewCount;
    }

    public static boolean didUserAcceptToRateApp(final Context context) {
        // False until setUserAcceptedToRateApp stores true.
        return SimpleSettings.getBoolean(context, KEY_USER_ACCEPTED_TO_RATE_APP, false);
    }

    public static void setUserAcceptedToRateApp(final Context context, final boolean accepted) {
        SimpleSettings.setValue(context, KEY_USER_ACCEPTED_TO_RATE_APP, accepted);
    }

    //region User
    public static boolean userHasSubscription(final Context context) {
        // Both purchase flags default to false when never stored.
        return SimpleSettings.getBoolean(context, KEY_USER_HAS_SUBSCRIPTION, false);
    }

    public static void setUserHasSubscription(final Context context, final boolean hasSubscription) {
        SimpleSettings.setValue(context, KEY_USER_HAS_SUBSCRIPTION, hasSubscription);
    }

    public static boolean userPurchasedAdRemoval(final Context context) {
        return SimpleSettings.getBoolean(context, KEY_USER_PURCHASED_AD_REMOVAL, false);
    }

    public static void setUserPurchasedAdRemoval(final Context context, final boolean purchasedAdRemoval) {
        SimpleSettings.setValue(context, KEY_USER_PURCHASED_AD_REMOVAL, purchasedAdRemoval);
    }
    //endregion

    public static final class Ads {
        // 30 minutes
        public static final long SERVER_SYNC_MIN_PERIOD = 1800000L;

        /**
         * Every key below starts with this prefix and a dot, for example "ads.last_server_synced".
         */
        private static final String KEY_PREFIX = "ads";
        private static final String KEY__LAST_SERVER_SYNCED = KEY_PREFIX + ".last_server_synced";
        private static final String KEY__POPUP_NATIVE__ENABLED = KEY_PREFIX + ".popup_native.enabled";
        private static final String KEY__AD_MOB__CONSENT_STATUS = KEY_PREFIX + ".admob.consent_status";
        private static final String KEY__INTERSTITIAL__FREQUENCY = KEY_PREFIX + ".interstitial.frequency";
        private static final String KEY__INTERSTITIAL__START_AT = KEY_PREFIX + ".interstitial.start_at";
        private static final String KEY__INTERSTITIAL__SHOWN_COUNT = KEY_PREFIX + ".interstitial.shown_count";
        private static final String KEY__BACK_BUTTON_EXIT__POPUP__ENABLED = KEY_PREFIX + ".back_button_exit.popup.enabled";
        private static final String KEY__EXIT_MENU_ITEM__POPUP__ENABLED = KEY_PREFIX + ".exit_menu_item.popup.enabled";

        public static long getLastServerSynced(final Context context) {
            // Returns 0 when no sync time was ever stored; otherwise it returns whatever long the
            // setter was given, with no unit check.
            return SimpleSettings.getLong(context, KEY__LAST_SERVER_SYNCED, 0L);
        }

        public static void setLastServerSynced(final Context context, final long lastServerSynced) {
            SimpleSettings.setValue(context, KEY__LAST_SERVER_SYNCED, lastServerSynced);
        }

        public static boolean isPopupNativeEnabled(final Context context) {
            // Defaults to true, so the native popup stays on until it is explicitly turned off.
            return SimpleSettings.getBoolean(context, KEY__POPUP_NATIVE__ENABLED, true);
        }

        public static void setPopupNativeEnabled(final Context context, final boolean enabled) {
            SimpleSettings.setValue(context, KEY__POPUP_NATIVE__ENABLED, enabled);
        }

        //region Interstitial Ads
        public static int getInterstitialStartAt(final Context context) {
            // Defaults are start at 1 and frequency 3; values are stored unchanged, with no range
            // check.
            return SimpleSettings.getInt(context, KEY__INTERSTITIAL__START_AT, 1);
        }

        public static void setInterstitialStartAt(final Context context, final int interstitialStartAt) {
            SimpleSettings.setValue(context, KEY__INTERSTITIAL__START_AT, interstitialStartAt);
        }

        public static int getInterstitialFrequency(final Context context) {
            return SimpleSettings.getInt(context, KEY__INTERSTITIAL__FREQUENCY, 3);
        }

        public static void setInterstitialFrequency(final Context context, final int interstitialFrequency) {
            SimpleSettings.setValue(context, KEY__INTERSTITIAL__FREQUENCY, interstitialFrequency);
        }

        public static int incrementInterstitialShownCount(final Context context) {
            // The stored count starts at 0, so the first call stores and returns 1.
            final int shownCount = SimpleSettings.getInt(context, KEY__INTERSTITIAL__SHOWN_COUNT, 0) + 1;
            SimpleSettings.setValue(context, KEY__INTERSTITIAL__SHOWN_COUNT, shownCount);
            return shownCount;
        }
        //endregion

        //region Back Button Exit Popup
        public static boolean isPopupEnabledForBackButtonExit(final Context context) {
            // The boolean resource acts as a master switch. When it is false this method returns
            // false whatever is stored, so the setter has no visible effect. When it is true, the
            // stored value, which defaults to true, decides.
            final boolean isEnabledForMasterConfig = context.getResources().getBoolean(R.bool.ads__master__popup_on_back_button_exit__enabled);
            if (!isEnabledForMasterConfig) {
                return false;
            }

            return SimpleSettings.getBoolean(context, KEY__BACK_BUTTON_EXIT__POPUP__ENABLED, true);
        }

        public static void setPopupEnabledForBackButtonExit(final Context context, final boolean enabled) {
            SimpleSettings.setValue(context, KEY__BACK_BUTTON_EXIT__POPUP__ENABLED, enabled);
        }
        //endregion

        //region Exit Menu Item Popup
        public static boolean isPopupEnabledForExitMenuItem(final Context context) {
            return SimpleSettings.getBoolean(context, KEY__EXIT_MENU_ITEM__POPUP__ENABLED, true);
        }

        public static void setPopupEnabledForExitMenuItem(final Context context, final boolean enabled) {
            SimpleSettings.setValue(context, KEY__EXIT_MENU_ITEM__POPUP__ENABLED, enabled);
        }
        //endregion

        public static ConsentStatus getAdMobConsentStatus(final Context context) {
            // The stored text is compared with every ConsentStatus name, ignoring case. An absent
            // value (equalsIgnoreCase returns false for null) or an unmatched value yields
            // UNKNOWN.
            final String adMobConsentStatus = SimpleSettings.getValue(context, KEY__AD_MOB__CONSENT_STATUS);
            for (ConsentStatus consentStatus : ConsentStatus.values()) {
                if (consentStatus.name().equalsIgnoreCase(adMobConsentStatus)) {
                    return consentStatus;
                }
            }

            return ConsentStatus.UNKNOWN;
        }

        public static void setAdMobConsentStatus(final Context context, final ConsentStatus status) {
            // Stores the constant's name, which the getter matches back; a null status throws
            // NullPointerException here.
            SimpleSettings.setValue(context, KEY__AD_MOB__CONSENT_STATUS, status.name());
        }

        private Ads() {
        }
    }

    private AppSettings() {
    }
}
