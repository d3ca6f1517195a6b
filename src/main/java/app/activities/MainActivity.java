/*
 * Hosts the app's main screen: a four-page ViewPager (home, favorites, settings, more) driven from
 * a tab layout, a bottom navigation bar, a navigation drawer and the options menu, whose clicks
 * all go through handleCommonMenuItemClick. Page changes flow back the other way through the
 * page-change listener, which keeps the bottom bar's selection in step with the pager. On creation
 * it counts app starts, sends one-time analytics events and may show the rating dialog, and a
 * Timer sends two more events after 5 and 10 minutes unless onDestroy cancels it first. Purchases
 * are started with request codes from RequestCode, and onActivityResult reads their results,
 * stores the entitlement and restarts the task. Other components can bring the home page forward
 * through the broadcast sent by showHome.
 */
package app.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.App;
import app.BuildConfig;
import app.R;
import app.fragments.FragmentOfFavorites;
import app.fragments.FragmentOfSettings;
import app.fragments.HomeFragment;
import app.fragments.MoreFragment;
import app.fragments.RatingFragment;
import app.kit.AppSettings;
import app.kit.Firebase;
import app.kit.PlayStore;
import app.kit.Sku;
import app.m.Player;
import app.widgets.viewpager.DepthPageTransformer;
import app.widgets.viewpager.ZoomOutPageTransformer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import d.fad7.ActivityWithFragments;
import d.fad7.utils.Views;
import d.gi3.Gi3;
import d.iab.IabActivity;
import d.res.Ru;
import d.res.intents.EmailBuilder;
import d.wls.ToastsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class MainActivity extends AdActivity {
    /**
     * Prefix for the extra keys and the broadcast action below, so their names stay scoped to this
     * activity.
     */
    private static final String ID = "2eeecf47-c8e63b47-c70079ee-d03e19c2.MainActivity";
    public static final String EXTRA_SUBTITLE = ID + ".SUBTITLE";
    /**
     * Edge the navigation drawer is attached to; onBackPressed checks and closes the drawer at
     * this edge.
     */
    private static final int NAVIGATION_VIEW_DRAWER_GRAVITY = Gravity.START;
    private static final String EXTRA_PLAYER_TIMER_START = ID + ".PLAYER_TIMER_START";
    private static final String ACTION_SHOW_HOME = ID + ".show_home";
    
    /**
     * Timer with its own background thread that runs the delayed analytics tasks from startTasks;
     * onDestroy cancels it, which drops any task still pending.
     */
    private final Timer timer = new Timer();
    /**
     * Looked up in onCreate; the drawer, navigation view, bottom bar and tabs may be absent from a
     * layout variant and are null-checked at each use, while pager is used unchecked and must
     * exist.
     */
    private DrawerLayout drawerLayout;
    private View progressBarBackgroundServicesStates;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;
    private TabLayout tabLayout;
    private ViewPager pager;
    /**
     * Fixed list of four pages; its count guards the page indexes used in
     * handleCommonMenuItemClick.
     */
    private FragmentAdapter fragmentAdapter;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    
    /**
     * Drawer and bottom bar share the menu handler; returning true marks the tapped item as
     * selected.
     */
    private final NavigationView.OnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener =
            item -> handleCommonMenuItemClick(item.getItemId());
    
    private final BottomNavigationView.OnNavigationItemSelectedListener bottomNavigationOnItemSelectedListener =
            item -> handleCommonMenuItemClick(item.getItemId());
    
    /**
     * Keeps the bottom bar in step when the user swipes between pages.
     */
    private final ViewPager.OnPageChangeListener pagerOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            
            // The options menu is invalidated on every page change so it is rebuilt for the page
            // now shown.
            runOnUiThread(MainActivity.this::supportInvalidateOptionsMenu);
            
            if (bottomNavigationView != null) {
                // The listener is removed while the selection is set, because setSelectedItemId
                // fires it and handleCommonMenuItemClick would call pager.setCurrentItem again
                // from inside this callback; it is restored after the switch.
                bottomNavigationView.setOnNavigationItemSelectedListener(null);
                
                // Positions follow the page order in FragmentAdapter, so swiping to position 2
                // selects action__settings; any other position leaves the selection as it was.
                switch (position) {
                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.action__home);
                        break;
                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.action__favorites);
                        break;
                    case 2:
                        bottomNavigationView.setSelectedItemId(R.id.action__settings);
                        break;
                    case 3:
                        bottomNavigationView.setSelectedItemId(R.id.action__more);
                        break;
                }
                
                bottomNavigationView.setOnNavigationItemSelectedListener(bottomNavigationOnItemSelectedListener);
            }
        }
    };
    
    /**
     * Elapsed time is now minus the package's first install time, compared with 259,200,000 ms and
     * 864,000,000 ms. An install 5 days old gives 432,000,000 ms, so only the 3-day event is sent;
     * at 12 days both are sent. Any failure, such as the package lookup throwing, is logged and
     * swallowed.
     */
    private static void sendFirebaseEvents(
            Context ctx
    ) {
        try {
            final PackageInfo packageInfo = ctx.getPackageManager()
                                               .getPackageInfo(BuildConfig.APPLICATION_ID, 0);
            final long howOldIsTheAppInMillis = (System.currentTimeMillis() - packageInfo.firstInstallTime);
            if (howOldIsTheAppInMillis >= 259_200_000L)// 3 days
            {
                Firebase.OneTimeEvent.USER_KEPT_APP_FOR_3PLUS_DAYS.send(ctx);
            }
            if (howOldIsTheAppInMillis >= 864_000_000L)// 10 days
            {
                Firebase.OneTimeEvent.USER_KEPT_APP_FOR_10PLUS_DAYS.send(ctx);
            }
        } catch (Throwable e) {
            Log.e(App.TAG, e.getMessage(), e);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builder settings are applied before super.onCreate runs; here the toolbar is not used as
        // the action bar and the title is left empty.
        assignIntentBuilder().setUseToolbarAsActionBar(false)
                             .setLayoutId(R.layout.activity__main)
                             .setTitle("");
        
        super.onCreate(savedInstanceState);
        
        startTasks();
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        sendFirebaseEvents(this);
        
        // The returned count includes this start. From the third start on, the one-time event is
        // sent on every launch, but the rating dialog appears only on exactly the third and fifth
        // starts, so a fourth start sends the event and shows no dialog.
        final int startCount = AppSettings.incrementAppStartCount(this);
        if (
                startCount >= 3
        ) {
            Firebase.OneTimeEvent.USER_OPEN_APP_3RD_TIME.send(this);
        }
        if (startCount == 3
            || startCount == 5) {
            new RatingFragment().show(getSupportFragmentManager());
        }
        
        drawerLayout = Views.findById(this, R.id.drawer);
        navigationView = Views.findById(this, R.id.navigation);
        bottomNavigationView = Views.findById(this, R.id.bottom_navigation);
        tabLayout = Views.findById(this, R.id.tab_layout);
        pager = Views.findById(this, R.id.pager);
        progressBarBackgroundServicesStates = Views.findById(this, R.id.activity__main__progress_bar__background_services_states);
        
        
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        }
        if (bottomNavigationView != null) {
            bottomNavigationView.setOnNavigationItemSelectedListener(bottomNavigationOnItemSelectedListener);
        }
        
        if (drawerLayout != null) {
            // Locked closed, the drawer cannot be opened by swiping; back still closes it if it is
            // open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        
        // The adapter must be set before tabLayout.setupWithViewPager below, which builds its tabs
        // from the adapter's page titles.
        fragmentAdapter = new FragmentAdapter(this, getSupportFragmentManager());
        pager.setAdapter(fragmentAdapter);
        pager.addOnPageChangeListener(pagerOnPageChangeListener);
        // The transformer is chosen by comparing an integer resource with two constants; if it
        // matches neither, the pager keeps its default slide. The true argument makes the pager
        // draw pages in reverse order.
        if (Ru.sameInt(this,
                    R.integer.activity__main__view_pager_transformer,
                    R.integer.view_pager_transformer__depth_page)) {
            pager.setPageTransformer(true, new DepthPageTransformer());
        } else if (Ru.sameInt(this,
                           R.integer.activity__main__view_pager_transformer,
                           R.integer.view_pager_transformer__zoom_out_page)) {
            pager.setPageTransformer(true, new ZoomOutPageTransformer());
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
        }
    }
    
    /**
     * Schedules two one-shot tasks, at 300,000 ms and 600,000 ms after creation. They run on the
     * Timer's thread, not the UI thread, and are dropped if onDestroy cancels the timer first.
     * Scheduling on an already cancelled timer throws, which is caught and logged.
     */
    private void startTasks(
    ) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Firebase.OneTimeEvent.USER_KEPT_APP_OPEN_5_MINS.send(MainActivity.this);
                }
            }, 300_000L/*5 min*/);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Firebase.OneTimeEvent.USER_KEPT_APP_OPEN_10_MINS.send(MainActivity.this);
                }
            }, 600_000L/*10 min*/);
        } catch (Throwable e) {
            Log.e(App.TAG, e.getMessage(), e);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(
            Menu menu
    ) {
        // Items of this menu reach handleCommonMenuItemClick through onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity__main, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {
        // Ids the shared handler does not claim fall through to the base class.
        if (handleCommonMenuItemClick(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
    
    
    @Override
    public void onBackPressed(
    ) {
        // Back first closes an open drawer; only when the drawer is closed or absent does the
        // activity handle back normally, which also serves the toolbar's up button.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(NAVIGATION_VIEW_DRAWER_GRAVITY)) {
            drawerLayout.closeDrawer(NAVIGATION_VIEW_DRAWER_GRAVITY);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(App.TAG,
              ID + "::onActivityResult() -> requestCode=" + requestCode + " resultCode=" + resultCode);
        
        // tryFrom maps the code back to the enum; codes this activity did not issue map to NONE,
        // which no case handles, so they are ignored.
        switch (RequestCode.tryFrom(requestCode)) {
            case PURCHASE_METRONOME_SUBSCRIPTION: {
                switch (resultCode) {
                    // RESULT_OK and result code 3 are both treated as success: the flag is stored,
                    // a fresh task is started through makeRestartTask and this activity finishes,
                    // so the app starts again with the flag set.
                    case RESULT_OK:
                    case 3: {
                        AppSettings.setUserHasSubscription(this, true);
                        new IntentBuilder(MainActivity.this).makeRestartTask()
                                                            .start();
                        finish();
                        break;
                    }
                    // RESULT_CANCELED and code 1 do nothing; any other code shows a retry toast.
                    case RESULT_CANCELED:
                    case 1: {
                        break;
                    }
                    default: {
                        ToastsService.toastShort(this, R.string.msg__unknown_error_try_again);
                    }
                }
                break;
            }
            case PURCHASE_METRONOME_NO_ADS: {
                switch (resultCode) {
                    case RESULT_OK:
                    case 3: {
                        AppSettings.setUserPurchasedAdRemoval(this, true);
                        // Unlike the stored flag, the purchase event is sent only for RESULT_OK,
                        // not for result code 3.
                        if (resultCode == RESULT_OK) {
                            Firebase.OneTimeEvent.METRONOMO_PURCHASE_REMOVE_ADS.send(this);
                        }
                        
                        new IntentBuilder(MainActivity.this).makeRestartTask()
                                                            .start();
                        finish();
                        break;
                    }
                    case RESULT_CANCELED:
                    case 1: {
                        break;
                    }
                    default: {
                        ToastsService.toastShort(this, R.string.msg__unknown_error_try_again);
                    }
                }
                break;
            }
        }
    }
    
    @Override
    protected void onDestroy(
    ) {
        // Player.stop() is called and the Timer cancelled before the base teardown, so the 5- and
        // 10-minute events cannot fire after the activity is gone.
        Player.stop();
        timer.cancel();
        super.onDestroy();
    }
    
    /**
     * Launches the subscription purchase with request code 99 (ordinal 0 plus 99), which
     * onActivityResult maps back through tryFrom. Existing purchases are not consumed and server
     * time is not verified. Any exception while building or starting the intent is logged and
     * shown as a retry toast.
     */
    public void startPurchasingMetronomeSubscription(
    ) {
        try {
            synchronized (this) {
                startActivityForResult(IabActivity.IntentBuilder.newPurchase(this,
                                                                 PlayStore.getLicenseKey(this),
                                                                 Sku.METRONOME_SUBSCRIPTION)
                                                    .setConsumeExistingPurchase(false)
                                                    .setDontVerifyServerTime(true)
                                                    .build(),
                                       RequestCode.PURCHASE_METRONOME_SUBSCRIPTION.code());
            }
        } catch (Throwable e) {
            Log.e("MTN::ui1#12-1.2.2", e.getMessage(), e);
            ToastsService.toastShort(this, R.string.msg__unknown_error_try_again);
        }
    }
    
    /**
     * Same flow for the ad-removal product, with request code 100.
     */
    public void startPurchasingMetronomeNoAds(
    ) {
        try {
            synchronized (this) {
                startActivityForResult(IabActivity.IntentBuilder.newPurchase(this,
                                                                 PlayStore.getLicenseKey(this),
                                                                 Sku.REMOVE_ADS_FOREVER)
                                                    .setConsumeExistingPurchase(false)
                                                    .setDontVerifyServerTime(true)
                                                    .build(),
                                       RequestCode.PURCHASE_METRONOME_NO_ADS.code());
            }
        } catch (Throwable e) {
            Log.e("MTN::ui1#12-1.2.2", e.getMessage(), e);
            ToastsService.toastShort(this, R.string.msg__unknown_error_try_again);
        }
    }
    
    /**
     * Single handler for drawer, bottom bar and options menu clicks; it returns true for each id
     * listed below and false otherwise, so callers can pass the click on. A page id moves the
     * pager only when the adapter has enough pages, e.g. action__more needs a count above 3; with
     * the four pages FragmentAdapter builds, every page id works.
     */
    private boolean handleCommonMenuItemClick(
            int itemId
    ) {
        switch (itemId) {
            case R.id.action__contact_email:
                new EmailBuilder(this)
                        .addRecipients(getString(R.string.about__support_email))
                        .setSubject(getString(R.string.main_app_name))
                        .start();
                return true;
            case R.id.action__home:
                if (fragmentAdapter.getCount() > 0) {
                    pager.setCurrentItem(0);
                }
                return true;
            case R.id.action__favorites:
                if (fragmentAdapter.getCount() > 1) {
                    pager.setCurrentItem(1);
                }
                return true;
            case R.id.action__settings:
                if (fragmentAdapter.getCount() > 2) {
                    pager.setCurrentItem(2);
                }
                return true;
            case R.id.action__more:
                if (fragmentAdapter.getCount() > 3) {
                    pager.setCurrentItem(3);
                }
                return true;
            case R.id.action__change_ad_consent:
                collectUserAdConsent();
                return true;
            case R.id.action__share:
                try {
                    // The shared text is the localized app-name phrase, a colon and the Play Store
                    // URL; if no app can handle the share, the error is logged instead of
                    // crashing.
                    final String text = String.format(
                            "%s: %s",
                            getString(
                                    R.string.ptext__s_for_android,
                                    getString(R.string.main_app_name)
                            ),
                            App.URL_GOOGLE_PLAY_STORE_APP);
                    startActivity(
                            new Intent(Intent.ACTION_SEND).setType("text/plain")
                                                          .putExtra(Intent.EXTRA_TEXT, text)
                    );
                } catch (ActivityNotFoundException ani) {
                    Log.e(App.TAG, ani.getMessage(), ani);
                }
                return true;
            case R.id.action__privacy_policy:
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                       Uri.parse(getString(R.string.about__privacy_policy_uri)))
                    );
                } catch (ActivityNotFoundException ani) {
                    Log.e(App.TAG, ani.getMessage(), ani);
                }
                return true;
            // The toolbar's up button behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }
    
    /**
     * Request codes for the purchase flows: code() is the ordinal plus 99, giving 99 for the
     * subscription, 100 for ad removal and 101 for NONE.
     */
    private enum RequestCode {
        PURCHASE_METRONOME_SUBSCRIPTION,
        PURCHASE_METRONOME_NO_ADS,
        NONE;
        
        /**
         * Linear search over the values; a code that matches none, such as 42, yields NONE, and so
         * does 101.
         */
        private static RequestCode tryFrom(
                int code
        ) {
            for (RequestCode c : RequestCode.values()) {
                if (c.code() == code) {
                    return c;
                }
            }
            return NONE;
        }
        
        private int code() {
            return ordinal() + 99;
        }
    }
    
    /**
     * Sends ACTION_SHOW_HOME through Gi3; a MainActivity that receives it switches its pager to
     * page 0.
     */
    public static void showHome(
            Context context
    ) {
        Gi3.sendBroadcast(context, new Intent(ACTION_SHOW_HOME));
    }
    
    @Override
    protected IntentFilter shouldUseGi3() {
        // The returned filter lists ACTION_SHOW_HOME, the action handled in onReceiveGi3Broadcast.
        return Gi3.newIntentFilter(null, ACTION_SHOW_HOME);
    }
    
    @Override
    protected void onReceiveGi3Broadcast(
            BroadcastReceiver broadcastReceiver,
            Intent intent,
            String action,
            Uri data
    ) {
        super.onReceiveGi3Broadcast(broadcastReceiver, intent, action, data);
        
        // Page 0 is HomeFragment in FragmentAdapter's order.
        if (ACTION_SHOW_HOME.equals(action)) {
            pager.setCurrentItem(0);
        }
    }
    
    /**
     * Supplies the four pages in a fixed order, which the indexes in the page-change listener and
     * handleCommonMenuItemClick depend on, so reordering here means updating both. Each page is a
     * FragmentInfo holding the fragment class and a Bundle whose EXTRA_RES_FRAGMENT_DISPLAY_NAME
     * entry is the title's string resource. As a state adapter, it may destroy off-screen
     * fragments and keep only their saved state.
     */
    private final class FragmentAdapter extends FragmentStatePagerAdapter {
        
        private final static String ID = "66e82b6e-0c054f6d-0f16aba0-59f3d6ba.FragmentAdapter";
        private static final String EXTRA_RES_FRAGMENT_DISPLAY_NAME = ID + ".RES_FRAGMENT_DISPLAY_NAME";
        private static final String EXTRA_ICON = ID + ".ICON";
        private final List<ActivityWithFragments.FragmentInfo> fragmentInfos = new ArrayList<>();
        
        
        public FragmentAdapter(
                Context mContext,
                FragmentManager fm
        ) {
            super(fm);
            
            {
                Bundle args = new Bundle();
                args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.home);
                fragmentInfos.add(new ActivityWithFragments.FragmentInfo(HomeFragment.class, args));
            }
            {
                Bundle args = new Bundle();
                args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.favorites);
                fragmentInfos.add(
                        new ActivityWithFragments.FragmentInfo(
                                FragmentOfFavorites.class,
                                args)
                );
            }
            {
                Bundle args = new Bundle();
                args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.settings);
                fragmentInfos.add(
                        new ActivityWithFragments.FragmentInfo(
                                FragmentOfSettings.class,
                                args)
                );
            }
            {
                Bundle args = new Bundle();
                args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.more);
                fragmentInfos.add(
                        new ActivityWithFragments.FragmentInfo(
                                MoreFragment.class,
                                args)
                );
            }
        }
        
        @Override
        public Fragment getItem(int position) {
            // A new fragment instance is made on each call; the adapter asks for one only when it
            // has no instance for that position.
            return fragmentInfos.get(position).newFragment();
        }
        
        @Override
        public int getCount() {
            return fragmentInfos.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // With no title resource stored, the default -1 gives a null title; otherwise the
            // string is upper-cased in the default locale, so a title of Home becomes HOME.
            final int resId = fragmentInfos.get(position).args.getInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME,
                                                                      -1);
            
            return resId > 0 ? getString(resId).toUpperCase(Locale.getDefault()) : null;
        }
        
        public int getPageIcon(
                int position
        ) {
            return fragmentInfos.get(position).args.getInt(EXTRA_ICON);
        }
    }
    
    /**
     * Builds intents that open MainActivity.
     */
    public static final class IntentBuilder extends ActivityWithFragments.IntentBuilder {
        
        public IntentBuilder(
                Context context
        ) {
            super(context, MainActivity.class);
        }
        
        
        /**
         * Stores the subtitle under EXTRA_SUBTITLE and returns this cast to the caller's builder
         * type so calls can keep chaining; the cast is unchecked, so T must be a type this builder
         * really is.
         */
        @SuppressWarnings({"UnnecessaryThis", "unchecked"})
        public <T extends IntentBuilder> T setSubtitle(
                CharSequence text
        ) {
            this.getIntent().putExtra(EXTRA_SUBTITLE, text);
            return (T) this;
        }
    }
}
