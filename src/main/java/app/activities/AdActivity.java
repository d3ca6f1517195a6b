/*
 * Base activity that runs ads unless the user bought ad removal or has a subscription. It keeps
 * two ad objects, an interstitial and a big native ad for an exit popup. Each one loads as soon as
 * it is built, and when a load fails a retry one second later rebuilds it from its own provider
 * cycle. The visible flag follows the lifecycle and gates showInterstitialAd. A runnable stored
 * when an interstitial shows runs once the ad closes. NativeAdFragment is the popup: it borrows
 * the activity's loaded native view and maps its buttons to actions taken from its arguments.
 */
package app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.App;
import app.R;
import app.ads.AdProvider;
import app.fragments.AdsFragment;
import app.kit.AppSettings;
import app.kit.Firebase;

import d.fad7.Fad7;
import d.fad7.utils.Views;
import d.ju.RoCycleIter;

import dla.ads.AdView;
import dla.ads.AdViewEventListener;
import dla.ads.Interstitial;
import dla.ads.InterstitialEventListener;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public abstract class AdActivity extends BaseActivity {

    // Returns false when the fragment's activity is not an AdActivity, and a null activity counts
    // too because instanceof fails on null. In that case the action is neither stored nor run, so
    // the caller must run it itself.
    public static boolean showInterstitialAdFromFragment(final Fragment fragment, final Runnable onAdClosedAction) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity instanceof AdActivity) {
            return ((AdActivity) activity).showInterstitialAd(onAdClosedAction);
        } else {
            return false;
        }
    }

    // The action to run after the current interstitial closes. A load failure clears it, and
    // getAndSet on close makes each stored action run at most once.
    private final AtomicReference<Runnable> interstitialAdJobOnClosed = new AtomicReference<>();

    // Bound to the looper of the thread that builds the activity, which is the main thread. It
    // carries the one-second retries, and onDestroy clears it.
    private final Handler uiHandler = new Handler();

    // Each ad kind has its own cycle, so a failing native ad moves only this one and the
    // interstitial keeps its provider.
    private final RoCycleIter<AdProvider> adProvidersForNativeAdFragment = AdProvider.all();

    private final RoCycleIter<AdProvider> adProvidersForInterstitialAds = AdProvider.all();

    private Interstitial interstitialAd;

    private AdView nativeAdViewForNativeAdFragment;

    // True from onStart or onResume until onPause or onStop. Only a visible activity may show an
    // interstitial.
    private boolean visible = false;

    // Set by showInterstitialAd and by onOpened, and cleared by onClosed.
    private boolean interstitialAdBeingShown = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a purchase or a subscription no ad object is built and no AdsFragment is added.
        // interstitialAd stays null, so showInterstitialAd returns false and the exit popup never
        // appears.
        final boolean shouldNotSeeTheAds = AppSettings.userPurchasedAdRemoval(this) || AppSettings.userHasSubscription(this);
        if (!shouldNotSeeTheAds) {
            setupInterstitialAds(false);
            checkToSetupNativeAdFragment(false);
            // After recreation the fragment manager restores AdsFragment itself, so adding it
            // again would make a second copy. Layouts without the container skip it.
            if ((savedInstanceState == null) && (findViewById(R.id.fragment__ads__container) != null)) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment__ads__container, new AdsFragment()).commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult arrives before onResume, so setting visible here lets a result handler
        // already show an interstitial.
        visible = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so a late onClosed sees null and does not reload. The
        // retries still pending are dropped, so none creates an ad for this destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        final Interstitial old = interstitialAd;
        interstitialAd = null;
        if (old != null) {
            old.destroy();
        }
        destroyNativeAdsForNativeAdFragment();
        super.onDestroy();
    }

    // Nulled after destroy so showNativeAdFragmentForLeaving and the popup treat the ad as
    // missing.
    private void destroyNativeAdsForNativeAdFragment() {
        if (nativeAdViewForNativeAdFragment != null) {
            nativeAdViewForNativeAdFragment.destroy();
            nativeAdViewForNativeAdFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters. Fragments get the event first. Next comes the exit popup, but only for
        // the task-root MainActivity, and only with the setting on and a loaded native ad.
        // Otherwise an optional interstitial is shown and normal back handling still runs after
        // it.
        if (checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager())) {
            // DO NOTHING! Back pressed was handled by an AlertDialog or Fragment.
        } else if (isTaskRoot() && (getClass() == MainActivity.class) && AppSettings.Ads.isPopupEnabledForBackButtonExit(this) && showNativeAdFragmentForLeaving()) {
            // DO NOTHING! To show the Native Ad popup
        } else {
            if (shouldShowInterstitialAdOnBackPressed()) {
                showInterstitialAd(null);
            }
            super.onBackPressed();
        }
    }

    // Returns false when no loaded ad view exists, so onBackPressed falls back to the normal path.
    // The labels are swapped on purpose: the negative button reads yes and exits, the positive
    // reads no and does nothing.
    protected final boolean showNativeAdFragmentForLeaving() {
        if ((nativeAdViewForNativeAdFragment != null) && nativeAdViewForNativeAdFragment.isLoaded() && (nativeAdViewForNativeAdFragment.getView() != null)) {
            NativeAdFragment nativeAdFragment = new NativeAdFragment();
            Bundle nativeAdFragmentArgs = nativeAdFragment.getArguments();
            nativeAdFragmentArgs.putInt(NativeAdFragment.EXTRA_MESSAGE, R.string.s__confirm_exiting_app);
            nativeAdFragmentArgs.putInt(NativeAdFragment.EXTRA_NEGATIVE_TEXT, android.R.string.yes);
            nativeAdFragmentArgs.putInt(NativeAdFragment.EXTRA_NEGATIVE_ACTION, NativeAdFragment.ACTION_EXIT);
            nativeAdFragmentArgs.putInt(NativeAdFragment.EXTRA_POSITIVE_TEXT, android.R.string.no);
            nativeAdFragmentArgs.putInt(NativeAdFragment.EXTRA_POSITIVE_ACTION, NativeAdFragment.ACTION_NOTHING);
            nativeAdFragment.show(getSupportFragmentManager());
            return true;
        } else {
            return false;
        }
    }

    public boolean isInterstitialAdLoaded() {
        return (interstitialAd != null) && interstitialAd.isLoaded();
    }

    // Needs a live interstitial, so after onDestroy it reports false even if the flag was left
    // set.
    protected boolean isInterstitialAdBeingShown() {
        return (interstitialAd != null) && interstitialAdBeingShown;
    }

    // Returns true when an ad is shown now or is already on screen. A hidden activity returns
    // false and changes nothing. When the ad is not loaded and none is showing it returns false
    // and drops the action. A second call while one is showing replaces the stored action and
    // counts again. Example: the third counted showing sends USER_SAW_3_INTERSTITIALS, and counts
    // other than 3, 5 and 10 send nothing.
    public boolean showInterstitialAd(final Runnable onAdClosedAction) {
        if (!visible) {
            return false;
        }
        if ((interstitialAd != null) && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAdBeingShown = true;
        }
        if (interstitialAdBeingShown) {
            interstitialAdJobOnClosed.set(onAdClosedAction);
            int interstitialShownCount = AppSettings.Ads.incrementInterstitialShownCount(this);
            switch (interstitialShownCount) {
                case 3:
                    Firebase.OneTimeEvent.USER_SAW_3_INTERSTITIALS.send(this);
                    break;
                case 5:
                    Firebase.OneTimeEvent.USER_SAW_5_INTERSTITIALS.send(this);
                    break;
                case 10:
                    Firebase.OneTimeEvent.USER_SAW_10_INTERSTITIALS.send(this);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    // getAndSet(null) makes the action run only once even if close is reported twice.
    protected void onInterstitialAdClosed() {
        final Runnable job = interstitialAdJobOnClosed.getAndSet(null);
        if (job != null) {
            job.run();
        }
    }

    // With the popup setting off it returns at once and keeps any earlier view. Otherwise the
    // earlier view is destroyed before a new one is built. nextProvider is true only on the retry
    // after a failure.
    private void checkToSetupNativeAdFragment(final boolean nextProvider) {
        if (!AppSettings.Ads.isPopupNativeEnabled(this))
            return;

        destroyNativeAdsForNativeAdFragment();
        // The native ad view is built with the alert dialog theme applied to match the popup it is
        // shown in. The wrapper applies it to a copy of the activity's theme, so the activity's own
        // theme stays.
        Context context = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
        nativeAdViewForNativeAdFragment = AdProvider.currentOrNext(adProvidersForNativeAdFragment, nextProvider).newBigNativeAd(context);

        nativeAdViewForNativeAdFragment.setEventListener(new AdViewEventListener() {
            @Override
            public void onLoaded() {
                Log.d(App.TAG, AdActivity.this.getClass() + " -> NativeAdView -> onLoaded()");
            }

            @Override
            public void onVideoEnded() {

            }

            // Each failure schedules another attempt one second later with the next provider, so
            // failures keep cycling through the providers until one loads or onDestroy removes the
            // pending callbacks. The try blocks keep exceptions from leaving the listener or the
            // handler.
            @Override
            public void onFailedToLoad(final int errorCode) {
                Log.d(App.TAG, AdActivity.this.getClass() + " -> NativeAdView onFailedToLoad() -> " + errorCode);
                try {
                    uiHandler.postDelayed(() -> {
                        try {
                            checkToSetupNativeAdFragment(true);
                        } catch (Throwable e) {
                            Log.e(App.TAG, e.getMessage(), e);
                        }
                    }, 1000);
                } catch (Throwable e) {
                    Log.e(App.TAG, e.getMessage(), e);
                }
            }
        });

        // Loading starts after the listener is attached, so the loaded and failed events reach it.
        nativeAdViewForNativeAdFragment.loadAd();
    }

    // The old interstitial is detached from the field before it is destroyed, so nothing reached
    // through the field touches the destroyed object. nextProvider is true only on the retry after
    // a failure.
    private void setupInterstitialAds(final boolean nextProvider) {
        if (interstitialAd != null) {
            final Interstitial old = interstitialAd;
            interstitialAd = null;
            old.destroy();
        }

        interstitialAd = AdProvider.currentOrNext(adProvidersForInterstitialAds, nextProvider).newInterstitialAd(this);

        interstitialAd.setEventListener(new InterstitialEventListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onFailedToLoad(final int errorCode) {
                // After a failure the action stored by showInterstitialAd is dropped, not run.
                interstitialAdJobOnClosed.set(null);
                try {
                    uiHandler.postDelayed(() -> {
                        try {
                            setupInterstitialAds(true);
                        } catch (Throwable e) {
                            Log.e(App.TAG, e.getMessage(), e);
                        }
                    }, 1000);
                } catch (Throwable e) {
                    Log.e(App.TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onOpened() {
                interstitialAdBeingShown = true;
            }

            @Override
            public void onClosed() {
                interstitialAdBeingShown = false;
                // Preloads the next ad for a later showing unless the activity is finishing or
                // destroyed. The stored action runs either way.
                if (!isFinishing() && (interstitialAd != null)) {
                    interstitialAd.load();
                }
                onInterstitialAdClosed();
            }
        });
        interstitialAd.load();
    }

    // Defaults to false; subclasses return true to show an interstitial before leaving on back.
    protected boolean shouldShowInterstitialAdOnBackPressed() {
        return false;
    }

    // Popup dialog that hosts the activity's native ad view above a message and up to three
    // buttons. The text and actions come from its arguments.
    public static final class NativeAdFragment extends Fad7 {

        private static final String ID = "a3759d25-1a6cdb48-4bec98b3-08eaf6d5.NativeAdFragment";

        public static final int ACTION_NOTHING = 0;
        /**
         * Actions are 0, 1 and 2. A button whose action key is missing falls back to
         * ACTION_NOTHING.
         */
        public static final int ACTION_EXIT = ACTION_NOTHING + 1;
        public static final int ACTION_CLOSE = ACTION_EXIT + 1;

        /**
         * The keys are prefixed with ID so they do not clash with other argument keys.
         */
        public static final String EXTRA_MESSAGE = ID + ".MESSAGE";
        public static final String EXTRA_NEGATIVE_TEXT = ID + ".NEGATIVE_TEXT";
        public static final String EXTRA_NEGATIVE_ACTION = ID + ".NEGATIVE_ACTION";
        public static final String EXTRA_NEUTRAL_TEXT = ID + ".NEUTRAL_TEXT";
        public static final String EXTRA_NEUTRAL_ACTION = ID + ".NEUTRAL_ACTION";
        public static final String EXTRA_POSITIVE_TEXT = ID + ".POSITIVE_TEXT";
        public static final String EXTRA_POSITIVE_ACTION = ID + ".POSITIVE_ACTION";


        private ViewGroup bodyView;

        private TextView textMessage;
        private TextView textNegative;
        private TextView textNeutral;
        private TextView textPositive;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Not cancellable, so the user must pick one of the buttons.
            setCancellable(false);
            setIcon(R.mipmap.launcher_icon);
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Nullable
        @Override
        public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
            // Returns null when showing as a dialog and isUsedForAlertDialog is false. Then no
            // fields are set, and onViewCreated does not run for a null view.
            if ((getShowsDialog() && !isUsedForAlertDialog(inflater))) {
                return null;
            }
            final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity__ad__fragment__native_ad, container, false);
            bodyView = Views.findById(view, R.id.body);
            textMessage = Views.findById(view, R.id.text__message);
            textNegative = Views.findById(view, R.id.text__negative);
            textNeutral = Views.findById(view, R.id.text__neutral);
            textPositive = Views.findById(view, R.id.text__positive);
            return view;
        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final AdActivity activity = (AdActivity) getActivity();
            final View adView;
            // Falls back to an empty TextView when the activity's ad is missing or not loaded. A
            // view may have only one parent, so a view still attached from an earlier popup is
            // removed from it first, or addView would throw.
            if ((activity.nativeAdViewForNativeAdFragment != null) && activity.nativeAdViewForNativeAdFragment.isLoaded() && (activity.nativeAdViewForNativeAdFragment.getView() != null)) {
                adView = activity.nativeAdViewForNativeAdFragment.getView();
            } else {
                adView = new TextView(getContext());
            }
            final ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            bodyView.addView(adView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            if (getArguments().containsKey(EXTRA_MESSAGE)) {
                final Object message = getArguments().get(EXTRA_MESSAGE);
                // The value may be a string resource id or a CharSequence. Example:
                // showNativeAdFragmentForLeaving passes R.string.s__confirm_exiting_app, which
                // getString resolves.
                textMessage.setText((message instanceof Integer) ? getString((Integer) message) : (CharSequence) message);
                textMessage.setVisibility(View.VISIBLE);
            } else {
                textMessage.setVisibility(View.GONE);
            }
            final View cmdNegative = view.findViewById(R.id.cmd__negative);
            final View cmdNeutral = view.findViewById(R.id.cmd__neutral);
            final View cmdPositive = view.findViewById(R.id.cmd__positive);
            // A button shows only when its text key is present. showNativeAdFragmentForLeaving
            // sets no neutral text, so that button stays hidden there.
            if (getArguments().containsKey(EXTRA_NEGATIVE_TEXT)) {
                final Object negative = getArguments().get(EXTRA_NEGATIVE_TEXT);
                textNegative.setText((negative instanceof Integer) ? getString((Integer) negative) : (CharSequence) negative);
                cmdNegative.setVisibility(View.VISIBLE);
            } else {
                cmdNegative.setVisibility(View.GONE);
            }
            if (getArguments().containsKey(EXTRA_NEUTRAL_TEXT)) {
                final Object neutral = getArguments().get(EXTRA_NEUTRAL_TEXT);
                textNeutral.setText((neutral instanceof Integer) ? getString((Integer) neutral) : (CharSequence) neutral);
                cmdNeutral.setVisibility(View.VISIBLE);
            } else {
                cmdNeutral.setVisibility(View.GONE);
            }
            if (getArguments().containsKey(EXTRA_POSITIVE_TEXT)) {
                final Object positive = getArguments().get(EXTRA_POSITIVE_TEXT);
                textPositive.setText((positive instanceof Integer) ? getString((Integer) positive) : (CharSequence) positive);
                cmdPositive.setVisibility(View.VISIBLE);
            } else {
                cmdPositive.setVisibility(View.GONE);
            }
            for (final View button : new View[]{cmdNegative, cmdNeutral, cmdPositive}) {
                button.setOnClickListener(commandViewsOnClickListener);
            }
        }

        @Override
        public void onDestroy() {
            // Detaches the borrowed ad view so this fragment's layout no longer holds it and a
            // later popup can attach it.
            if (bodyView != null) {
                bodyView.removeAllViews();
            }
            super.onDestroy();
        }

        /**
         * Finds the action for the clicked button and detaches the ad view before acting.
         * ACTION_EXIT and ACTION_CLOSE both call finishActivity. ACTION_NOTHING and unknown values
         * dismiss the popup and build and load a fresh native ad for the next exit.
         */
        private final View.OnClickListener commandViewsOnClickListener = view -> {
            int command;
            switch (view.getId()) {
                case R.id.cmd__positive:
                    command = getArguments().getInt(EXTRA_POSITIVE_ACTION, ACTION_NOTHING);
                    break;
                case R.id.cmd__neutral:
                    command = getArguments().getInt(EXTRA_NEUTRAL_ACTION, ACTION_NOTHING);
                    break;
                case R.id.cmd__negative:
                    command = getArguments().getInt(EXTRA_NEGATIVE_ACTION, ACTION_NOTHING);
                    break;
                default:
                    command = ACTION_NOTHING;
                    break;
            }
            bodyView.removeAllViews();
            switch (command) {
                case ACTION_EXIT:
                    finishActivity();
                    break;
                case ACTION_CLOSE:
                    finishActivity();
                    break;
                case ACTION_NOTHING:
                default:
                    this.dismiss();
                    getActivity().runOnUiThread(() -> ((AdActivity) getActivity()).checkToSetupNativeAdFragment(false));
                    break;
            }
        };

    }

}
