package dla.admob;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * The ids this app uses with AdMob, read from its resources, and what every AdMob ad needs: the
 * request, which carries the consent status, and the filling of native ad views.
 */
public class AdMob {

    public static boolean DEBUG = false;

    protected AdMob() {
        // Empty
    }

    /**
     * The Mobile Ads SDK runs from API level 14 on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    // Each id is null when its resource is empty.
    public static String getAppId(Context context) {
        return getId(context, R.string.dl_ad_mob__025f9c20__app_id);
    }

    public static String getPublisherId(Context context) {
        return getId(context, R.string.dl_ad_mob__025f9c20__publisher_id);
    }

    public static String getBannerAdUnitId(Context context) {
        return getId(context, R.string.dl_ad_mob__025f9c20__banner_ad_unit_id);
    }

    public static String getInterstitialAdUnitId(Context context) {
        return getId(context, R.string.dl_ad_mob__025f9c20__interstitial_ad_unit_id);
    }

    public static String getNativeAdAdvancedAdUnitId(Context context) {
        return getId(context, R.string.dl_ad_mob__025f9c20__native_ad_advanced_ad_unit_id);
    }

    public static String getRewardedVideoAdUnitId(Context context) {
        return getId(context, R.string.dl_ad_mob__025f9c20__rewarded_video_ad_unit_id);
    }

    private static String getId(Context context, int resId) {
        String id = context.getString(resId);
        return TextUtils.isEmpty(id) ? null : id;
    }

    /**
     * A non-personalized status makes the request ask for non-personalized ads ("npa" = "1").
     */
    public static AdRequest newAdRequest(Context context, ConsentStatus consentStatus) {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDeviceId : d.ads.AdMob.TEST_DEVICE_IDS) {
            builder.addTestDevice(testDeviceId);
        }
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public static NativeAdOptions buildNativeAdAdvancedOptions() {
        return new NativeAdOptions.Builder().build();
    }

    /**
     * Fills the headline, body and call to action views that the layout holds.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAdView view, DikUna dikUna) {
        UnifiedNativeAd ad = dikUna.ad;
        setText(view, R.id.dl_ad_mob__025f9c20__headline, ad.getHeadline());
        setText(view, R.id.dl_ad_mob__025f9c20__body, ad.getBody());
        setText(view, R.id.dl_ad_mob__025f9c20__call_to_action, ad.getCallToAction());
    }

    /**
     * Empties the views, so only their plain shapes show.
     */
    public static void showPlaceholders(UnifiedNativeAdView view) {
        setText(view, R.id.dl_ad_mob__025f9c20__headline, null);
        setText(view, R.id.dl_ad_mob__025f9c20__body, null);
        setText(view, R.id.dl_ad_mob__025f9c20__call_to_action, null);
    }

    private static void setText(UnifiedNativeAdView view, int id, CharSequence text) {
        TextView textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
