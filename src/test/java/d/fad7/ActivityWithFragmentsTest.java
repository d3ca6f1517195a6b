/*
 * Opens HomeAsUpActivity from an ActivityWithFragments.IntentBuilder intent and checks the title
 * and Up set there, that Up finishes it, and that MainActivity's builder starts a task-clearing
 * restart.
 */
package d.fad7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.activities.HomeAsUpActivity;
import app.activities.MainActivity;

import d.iab.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An activity opens as its IntentBuilder sets it up; MainActivity's builder restarts the task. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWithFragmentsTest {

  @Test
  public void anActivityOpensWithTheToolbarTitleAndUpItsIntentBuilderSets() {
    StoreHost.register();
    final Intent intent = new ActivityWithFragments.IntentBuilder(RuntimeEnvironment.getApplication(), HomeAsUpActivity.class)
        .setTitle("Tempo").getIntent();
    final HomeAsUpActivity activity = Robolectric.buildActivity(HomeAsUpActivity.class, intent).setup().get();
    final ViewGroup content = activity.findViewById(android.R.id.content);
    // The toolbar is found by position, first child of the content view's first child, so a layout
    // change breaks this lookup.
    final Toolbar toolbar = (Toolbar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    assertEquals("Tempo", toolbar.getTitle().toString());
    // Masks out the other display options and checks only the Up bit.
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());

    // Under Robolectric start() launches nothing; the shadow records the intent for
    // getNextStartedActivity.
    new MainActivity.IntentBuilder(activity).makeRestartTask().start();
    final Intent restart = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    final int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    // Both flags must be set; any others are ignored.
    assertEquals(flags, restart.getFlags() & flags);
  }
}
