/*
 * Sets the process up at startup. It keeps the application context in a static holder that
 * getContext reads, copies the build's debug flag into the library debug switches, and starts the
 * ad SDKs. attachBaseContext installs MultiDex, and the framework calls it before onCreate.
 */
package app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import d.arch.D;
import d.sp.Sp;

import dla.admob.AdMob;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class App extends Application {

    public static final String TAG = "MTN::ui1#12-1.2.2";

    public static final String URL_GOOGLE_PLAY_STORE_APP = "https://play.google.com/store/apps/details?id=com.dlfreegames.metronomo";

    // AtomicReference lets getContext on any thread see the value set in onCreate; until onCreate
    // runs it returns null.
    private static final AtomicReference<Context> CONTEXT = new AtomicReference<>();

    public static Context getContext() {
        return CONTEXT.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Context context = getApplicationContext();
        CONTEXT.set(context);
        D.DEBUG = BuildConfig.DEBUG;
        Sp.DEBUG = BuildConfig.DEBUG;
        AdMob.DEBUG = BuildConfig.DEBUG;
        // MobileAds starts only when the check passes and an app id is found, but Audience Network
        // starts in every case.
        if (app.ads.AdMob.isSupported(this)) {
            final String appId = app.ads.AdMob.getAppId(this);
            if (appId != null) {
                MobileAds.initialize(context, appId);
            }
        }
        AudienceNetworkAds.initialize(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
