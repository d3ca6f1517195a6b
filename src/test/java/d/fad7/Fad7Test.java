/*
 * Drives the home screen's metronome edit dialog under Robolectric, starting from a stored count
 * of 4: one beat more and division E, then Cancel, then the same edit again, an activity
 * recreation while the dialog is still open, and OK. After each step the test checks the stored
 * beat count and division and what the home BeatView shows. Each click idles the main looper so
 * that posted work has run before the next check, and the dialog is looked up again after each
 * step rather than held.
 */
package d.fad7;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.activities.MainActivity;
import app.m.BeatKit;
import app.m.Division;
import app.widgets.BeatView;

import d.iab.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home's metronome settings dialog: OK reaches its handlers, also after recreation; Cancel does not commit. */
@RunWith(RobolectricTestRunner.class)
public class Fad7Test {

  private final Context context = RuntimeEnvironment.getApplication();

  private static void click(final View v) {
    v.performClick();
    // Runs whatever the click posted to the main looper, so the assertions see the finished
    // result.
    shadowOf(getMainLooper()).idle();
  }

  private static AlertDialog dialog() {
    // Takes the latest dialog shown, so after recreation this is the dialog the new activity
    // shows.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static String beats(final AlertDialog d) {
    return ((TextView) d.findViewById(R.id.text__beats)).getText().toString();
  }

  private static void editTo5BeatsAndDivisionE(final MainActivity a) {
    click(a.findViewById(R.id.cmd__edit));
    click(dialog().findViewById(R.id.cmd__increment_beats));
    click(dialog().findViewById(R.id.cmd__division_e));
    // The dialog opens at the stored 4, so one increment gives "5"; this also checks that a new
    // dialog does not keep an edit that was cancelled.
    assertEquals("5", beats(dialog()));
  }

  private static int homeBeats(final MainActivity a) {
    // Counts the beats on the home screen's BeatView, taken from the copy that cloneBeats returns.
    return ((BeatView) a.findViewById(R.id.beat)).cloneBeats().size();
  }

  @Test
  public void okCommitsTheEditsAlsoAfterRecreationAndHomeShowsThemWhileCancelDiscardsThem() {
    StoreHost.register();
    BeatKit.storeBeatCount(context, 4);
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(getMainLooper()).idle();
    editTo5BeatsAndDivisionE(controller.get());
    click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
    // After Cancel the stored count is still 4, the division is still A and the home screen still
    // shows 4 beats.
    assertEquals(4, BeatKit.loadBeatCount(context));
    assertEquals(Division.A, Division.load(context));
    assertEquals(4, homeBeats(controller.get()));

    // A fresh dialog starts from the stored count; its pending edit survives recreation.
    editTo5BeatsAndDivisionE(controller.get());
    // Recreates the activity while the dialog still holds its uncommitted 5 beats and division E.
    controller.recreate();
    shadowOf(getMainLooper()).idle();
    assertEquals("5", beats(dialog()));
    click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    assertEquals(5, BeatKit.loadBeatCount(context));
    assertEquals(Division.E, Division.load(context));
    assertEquals(5, homeBeats(controller.get()));
    final ImageView division = controller.get().findViewById(R.id.image__division);
    // Checks the division icon by the resource id its drawable was made from.
    assertEquals(R.drawable.icon__m__division__e__raw, shadowOf(division.getDrawable()).getCreatedFromResId());
  }
}
