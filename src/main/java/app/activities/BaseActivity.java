/*
 * Base for the app's activities. It sets the toolbar-as-action-bar option in the intent unless the
 * intent already carries it. Back presses go through the whole fragment tree before default
 * handling. On the first creation of MainActivity only, it asks for AdMob consent information,
 * saves a known status, or opens the consent form when the status is unknown.
 * ADMOB_CONSENT_INFO_AVAILABLE is static, so every activity sees the result.
 */
package app.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.App;
import app.R;
import app.kit.AppSettings;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import d.ads.AdMob;
import d.fad7.ActivityWithFragments;
import d.fad7.Fad7;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseActivity extends ActivityWithFragments {

    // Set to true once a consent update succeeds; the options menu is then invalidated so items
    // that depend on it are rebuilt.
    protected static final AtomicBoolean ADMOB_CONSENT_INFO_AVAILABLE = new AtomicBoolean(false);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The option is set only when the extra is absent, so a caller's value is kept. It happens
        // before super.onCreate so the intent carries it when the base onCreate runs.
        if (!getIntent().hasExtra("1ef8a5d1-af21271a-db076f0b-e747e2e7.ActivityWithFragments.use_toolbar_as_action_bar")) {
            assignIntentBuilder().setUseToolbarAsActionBar();
        }
        super.onCreate(savedInstanceState);
        // Consent is checked only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            checkToUpdateAdConsentStatuses();
        }
    }

    @Override
    public void onBackPressed() {
        if (checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager())) {
            // DO NOTHING! Back pressed was handled by an AlertDialog or Fragment.
        } else {
            super.onBackPressed();
        }
    }

    // Every fragment is asked, even after one has handled the event, and each child manager is
    // searched recursively. The result is true if any fragment in the tree handled it. If
    // getChildFragmentManager throws, the recursion gets null and returns false for that branch.
    protected boolean checkIfSubFragmentsHandledBackPressEvent(final FragmentManager fragmentManager) {
        boolean handledBackPressEvent = false;
        final List<Fragment> fragments = (fragmentManager != null) ? fragmentManager.getFragments() : null;
        if (fragments != null) {
            for (final Fragment subFragment : fragments) {
                if ((subFragment instanceof Fad7) && ((Fad7) subFragment).onBackPressed()) {
                    handledBackPressEvent = true;
                }
                FragmentManager subFragmentManager;
                try {
                    subFragmentManager = subFragment.getChildFragmentManager();
                } catch (Throwable e) {
                    Log.e(App.TAG, e.getMessage(), e);
                    subFragmentManager = null;
                }
                final boolean recursiveHandledBackPressEvent = checkIfSubFragmentsHandledBackPressEvent(subFragmentManager);
                if (!handledBackPressEvent) {
                    handledBackPressEvent = recursiveHandledBackPressEvent;
                }
            }
        }
        return handledBackPressEvent;
    }


    private final void checkToUpdateAdConsentStatuses() {
        // Exact class comparison, so even a subclass of MainActivity skips the update.
        if (!(this.getClass() == MainActivity.class)) {// update only in the MainActivity
            return;
        }
        updateAdConsentStatusesForAdMob();
    }


    private final void updateAdConsentStatusesForAdMob() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Test devices are registered before the request so they apply to it.
        for (final String testDeviceId : AdMob.TEST_DEVICE_IDS) {
            consentInformation.addTestDevice(testDeviceId);
        }
        consentInformation.requestConsentInfoUpdate(new String[]{app.ads.AdMob.getPublisherId(this)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                Log.d(App.TAG, BaseActivity.this.getClass() + "#onConsentInfoUpdated() -> " + consentStatus);
                ADMOB_CONSENT_INFO_AVAILABLE.set(true);
                supportInvalidateOptionsMenu();
                // A known status is saved, and UNKNOWN opens the consent form. Any other status
                // falls through with no action.
                switch (consentStatus) {
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
                        break;
                    case UNKNOWN:
                        collectUserAdConsentForAdMob();
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(final String errorDescription) {
                // Failure is only logged, and the availability flag stays false.
                Log.d(App.TAG, BaseActivity.this.getClass() + "#onFailedToUpdateConsentInfo() -> " + errorDescription);
            }
        });
    }

    public final void collectUserAdConsent() {
        collectUserAdConsentForAdMob();
    }

    // Returns without a form when the privacy URL is malformed. The AtomicReference lets the
    // listener reach the form, which is built after the listener is created. The form opens only
    // after it loads and only if the activity is not finishing. The status chosen on close is
    // saved, and userPrefersAdFree is ignored.
    private final void collectUserAdConsentForAdMob() {
        final URL privacyUrl;
        try {
            privacyUrl = new URL(getString(R.string.about__privacy_policy_uri));
        } catch (MalformedURLException e) {
            Log.e(App.TAG, e.getMessage(), e);
            return;
        }
        final AtomicReference<ConsentForm> form = new AtomicReference<>();
        form.set(new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                Log.d(App.TAG, BaseActivity.this.getClass() + "#onConsentFormLoaded()");
                if (!isFinishing()) {
                    form.get().show();
                }
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormClosed(final ConsentStatus consentStatus, final Boolean userPrefersAdFree) {
                AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
            }

            @Override
            public void onConsentFormError(final String errorDescription) {
                Log.e(App.TAG, BaseActivity.this.getClass() + "#onConsentFormError() -> " + errorDescription);
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build());
        form.get().load();
    }

}
