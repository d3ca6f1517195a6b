/*
 * Checks MainActivity's navigation, the More page and the rating prompt. The pager, tabs, bottom
 * navigation and options menu must each move the others. Before each test the consent status is
 * set to PERSONALIZED so that no consent form covers the dialogs under test. start() builds and
 * resumes a fresh activity into the shared field. next() drains the looper and then reads the
 * activity's next started intent.
 */
package app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.App;
import app.R;
import app.fragments.MoreFragment;
import app.fragments.RatingFragment;
import app.kit.AppSettings;
import app.widgets.viewpager.DepthPageTransformer;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import d.iab.StoreHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 and 12: the main screen's pages, the More page's actions and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void register() {
        StoreHost.register();
        // The ad consent was given at an earlier start, so its form stays closed.
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private Intent next() {
        shadowOf(getMainLooper()).idle();
        // The shadow hands each started intent out once, so successive calls see successive
        // launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsBottomNavigationAndMenuMoveThePagerInStep() {
        start();
        final ViewPager pager = activity.findViewById(R.id.pager);
        final TabLayout tabs = activity.findViewById(R.id.tab_layout);
        final BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        assertEquals(4, tabs.getTabCount());
        assertEquals("MORE", tabs.getTabAt(3).getText().toString());
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof DepthPageTransformer);

        // Pages map to controls as 0 home, 1 favorites, 2 settings and 3 more; each step drives
        // one control and checks the other two.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.action__settings, bottom.getSelectedItemId());
        bottom.findViewById(R.id.action__favorites).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        shadowOf(activity).clickMenuItem(R.id.action__more);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.action__more, bottom.getSelectedItemId());
        pager.setCurrentItem(0);
        assertEquals(R.id.action__home, bottom.getSelectedItemId());
    }

    @Test
    public void morePageContactsSharesShowsPrivacyPolicyAndAdConsent() {
        start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        // The page's fragment exists only after the pager reaches page 3 and the looper has run.
        final MoreFragment more = (MoreFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreFragment).findFirst().get();
        final NavigationView menu = (NavigationView) more.requireView();

        menu.getMenu().performIdentifierAction(R.id.action__contact_email, 0);
        // The email intent travels inside the started intent's EXTRA_INTENT, so it is read from
        // there.
        final Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{context.getString(R.string.about__support_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(context.getString(R.string.main_app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));

        menu.getMenu().performIdentifierAction(R.id.action__share, 0);
        final Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(App.URL_GOOGLE_PLAY_STORE_APP));

        menu.getMenu().performIdentifierAction(R.id.action__privacy_policy, 0);
        final Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(context.getString(R.string.about__privacy_policy_uri)), privacy.getData());

        // Counting dialogs first proves that the consent action opened exactly one new dialog.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        menu.getMenu().performIdentifierAction(R.id.action__change_ad_consent, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPromptOnTheThirdAndFifthStartOpensTheStore() {
        DialogFragment rating = null;
        // Each pass starts a new activity, and the rating fragment, looked up by its class-name
        // tag, must appear on starts 3 and 5 only. The start count is state kept across activities
        // within the test.
        for (int start = 1; start <= 5; start++) {
            start();
            rating = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RatingFragment.class.getName());
            assertEquals("start " + start, start == 3 || start == 5, rating != null);
        }
        ((AlertDialog) rating.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(App.URL_GOOGLE_PLAY_STORE_APP), store.getData());
        assertTrue(AppSettings.didUserAcceptToRateApp(context));
    }
}
