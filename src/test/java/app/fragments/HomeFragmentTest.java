/*
 * Drives MainActivity under Robolectric as a user would: start and stop on Home, the BPM picker,
 * taps on the beat view, the edit and timer dialogs, and the Settings page. Each test checks
 * stored settings and the sounds played. Settings stored before start() are loaded when the
 * activity is built. Plays are read from ShadowSoundPoolAssets.PLAYS, a static list cleared before
 * each test. The player and Home's refresh run on real threads, so tests wait with await, which
 * alternates sleeping and idling the main looper until a condition holds.
 */
package app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.R;
import app.activities.MainActivity;
import app.m.Beat;
import app.m.BeatKit;
import app.m.BeatStatus;
import app.m.Bpm;
import app.m.Division;
import app.m.Player;
import app.m.ShadowSoundPoolAssets;
import app.m.ShadowSoundPoolAssets.Play;
import app.m.Sound;
import app.m.SoundSet;
import app.widgets.BeatView;

import com.shawnlin.numberpicker.NumberPicker;

import d.iab.StoreHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The metronome as a user works it from the app's start: Home, its two dialogs, Settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private MainActivity activity;

  @Before
  public void register() {
    StoreHost.register();
    // PLAYS is static and outlives a test, so without this an earlier test's plays would satisfy
    // awaitPlays at once.
    ShadowSoundPoolAssets.PLAYS.clear();
  }

  @After
  public void stop() {
    // Player is driven statically (Player.status() needs no instance), so playback left running
    // would keep adding to PLAYS during the next test.
    Player.stop();
  }

  private void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // setup() takes the activity to resumed; idling then runs what its fragments posted to the
    // main looper, so views are filled in before any assertion.
    shadowOf(getMainLooper()).idle();
  }

  private <V extends View> V view(final int id) {
    return activity.findViewById(id);
  }

  private void click(final View v) {
    v.performClick();
    shadowOf(getMainLooper()).idle();
  }

  /** Lets the real threads (player, Home's 333 ms refresh) run, and the main looper follow. */
  private void await(final BooleanSupplier done, final long timeoutMillis) throws InterruptedException {
    // The deadline is fixed once, and the condition is checked before any sleep, so an already
    // true condition returns at once; past the deadline the test fails with "timed out" instead of
    // hanging.
    final long end = System.currentTimeMillis() + timeoutMillis;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
  }

  private List<Play> awaitPlays(final int count) throws InterruptedException {
    await(() -> ShadowSoundPoolAssets.PLAYS.size() >= count, 5000);
    // The copy is taken under the list's lock because the player thread keeps appending; the
    // snapshot may hold more than count plays.
    synchronized (ShadowSoundPoolAssets.PLAYS) {
      return new ArrayList<>(ShadowSoundPoolAssets.PLAYS);
    }
  }

  private String path(final Sound sound) throws Exception {
    // Left open: closing a descriptor under Robolectric on Java 17 needs java.io opened to it.
    return ShadowSoundPoolAssets.pathOf(context.getAssets().openFd(sound.buildAssetPath()));
  }

  private static Beat beat(final BeatStatus status) {
    return new Beat(status);
  }

  private void setPicker(final NumberPicker picker, final int value) throws Exception {
    // As a user's scroll ends: the value is set and the listener told.
    final Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
    set.setAccessible(true);
    set.invoke(picker, value, true);
  }

  private static int resOf(final android.graphics.drawable.Drawable d) {
    // Robolectric's drawable shadow keeps the resource id a drawable was created from, so icons
    // are compared by id.
    return shadowOf(d).getCreatedFromResId();
  }

  @Test
  public void startPlaysTheShownMetronomeAndStopStops() throws Exception {
    // Stored before start(), so Home builds its views from them: three beats, 200 BPM, division C
    // and the cowbell set.
    BeatKit.storeBeats(context, Arrays.asList(beat(BeatStatus.High), beat(BeatStatus.Off), beat(BeatStatus.Low)));
    Bpm.store(context, 200);
    Division.store(context, Division.C);
    SoundSet.store(context, SoundSet.COWBELL);
    start();
    assertEquals(200, ((NumberPicker) view(R.id.number_picker__bpm)).getValue());
    assertEquals(R.drawable.icon__m__division__c__raw, resOf(((ImageView) view(R.id.image__division)).getDrawable()));
    assertEquals(3, ((BeatView) view(R.id.beat)).cloneBeats().size());

    click(view(R.id.cmd__start));
    await(() -> view(R.id.cmd__stop).getVisibility() == View.VISIBLE
        && view(R.id.cmd__start).getVisibility() == View.GONE, 2000);
    // Division C: High -> accented, plain; Off -> 2 pauses; Low -> plain, plain. 60000 / 200 / 2 = 150 ms a slot.
    final List<Play> plays = awaitPlays(5);
    final String high = path(Sound.COWBELL_ACENTUADO), low = path(Sound.COWBELL);
    // The fifth play is the accented sound again: the three-beat bar has restarted at its High
    // beat.
    assertEquals(Arrays.asList(high, low, low, low, high),
        Arrays.asList(plays.get(0).path, plays.get(1).path, plays.get(2).path, plays.get(3).path, plays.get(4).path));
    // Slot distances between consecutive plays: 0 to 1 inside High, 1 to 4 across Off's two
    // pauses, 4 to 5 inside Low, 5 to 6 into the next bar.
    final long[] slots = {1, 3, 1, 1};
    for (int i = 0; i < 4; i++) {
      // Only a lower bound with 5 ms slack: the gap across Off must be at least 150 * 3 - 5 = 445
      // ms.
      assertTrue("gap " + i, plays.get(i + 1).atMillis - plays.get(i).atMillis >= 150 * slots[i] - 5);
    }
    // First to fifth play spans six slots, 900 ms; the 300 ms margin absorbs thread scheduling
    // delay.
    assertTrue("6 slots", plays.get(4).atMillis - plays.get(0).atMillis < 900 + 300);

    click(view(R.id.cmd__stop));
    await(() -> view(R.id.cmd__start).getVisibility() == View.VISIBLE
        && view(R.id.cmd__stop).getVisibility() == View.GONE, 2000);
    final int played = ShadowSoundPoolAssets.PLAYS.size();
    // 400 ms spans more than two 150 ms slots, so an unchanged count shows the player thread
    // stopped, not only the buttons.
    Thread.sleep(400);
    assertEquals(played, ShadowSoundPoolAssets.PLAYS.size());
  }

  @Test
  public void theBpmPickerRuns40To220AndStoresEachChange() throws Exception {
    start();
    final NumberPicker picker = view(R.id.number_picker__bpm);
    assertEquals(40, picker.getMinValue());
    assertEquals(220, picker.getMaxValue());
    setPicker(picker, 133);
    assertEquals(133, Bpm.load(context));
  }

  private void tap(final BeatView beatView, final int index) {
    final float r = context.getResources().getDimension(R.dimen.beat_view__button__radius);
    final float m = context.getResources().getDimension(R.dimen.beat_view__button__horizontal_margin);
    // Centre of circle index: circles of radius r with margin m have centres 2 * (r + m) apart;
    // with r = 20 and m = 4, circle 2 sits at paddingLeft + 20 + 96.
    final float x = beatView.getPaddingLeft() + r + index * 2 * (r + m), y = beatView.getPaddingTop() + r;
    for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      beatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void tappingABeatCyclesItAndStartPlaysThePatternShown() throws Exception {
    Bpm.store(context, 220);
    start();
    final BeatView beatView = view(R.id.beat);
    // The default pattern is High, Low, Off, Low; the third circle goes Off -> High -> Low -> Off -> High.
    for (final BeatStatus next : new BeatStatus[] {BeatStatus.High, BeatStatus.Low, BeatStatus.Off, BeatStatus.High}) {
      tap(beatView, 2);
      assertEquals(next, beatView.cloneBeats().get(2).status);
    }

    click(view(R.id.cmd__start));
    final List<Play> plays = awaitPlays(3);
    // The third play being the accented click ties playback to the pattern as edited.
    assertEquals(path(Sound.CLICK_CLASSICO_ACENTUADO), plays.get(2).path);
  }

  @Test
  public void editKeepsTheCountIn2To12AndPicksADivision() {
    start();
    click(view(R.id.cmd__edit));
    final Dialog dialog = ShadowDialog.getLatestDialog();
    final TextView count = dialog.findViewById(R.id.text__beats);
    // From the default four, three decrements would reach 1; the count stops at 2.
    for (int i = 0; i < 3; i++) click(dialog.findViewById(R.id.cmd__decrement_beats));
    assertEquals("2", count.getText().toString());
    // Twelve increments from 2 would reach 14; the count stops at 12.
    for (int i = 0; i < 12; i++) click(dialog.findViewById(R.id.cmd__increment_beats));
    assertEquals("12", count.getText().toString());

    click(dialog.findViewById(R.id.cmd__division_e));
    assertEquals(R.drawable.circular_button__bgr__selected, resOf(dialog.findViewById(R.id.image__division_e).getBackground()));
    assertEquals(R.drawable.circular_button__bgr, resOf(dialog.findViewById(R.id.image__division_a).getBackground()));
  }

  @Test
  public void aTimedPlayStopsByItselfAndHomeCountsDown() throws Exception {
    Bpm.store(context, 220);
    start();
    click(view(R.id.cmd__timer_on));
    final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    final View durations = dialog.findViewById(R.id.container__of_durations);
    final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    assertEquals(View.GONE, durations.getVisibility());
    click(dialog.findViewById(R.id.switch__repeat));
    assertEquals(View.VISIBLE, durations.getVisibility());
    setPicker(dialog.findViewById(R.id.number_picker__minute), 0);
    setPicker(dialog.findViewById(R.id.number_picker__second), 0);
    // 0:00 disables OK, so a timer of zero length can't be confirmed; 0:02 enables it.
    assertEquals(false, ok.isEnabled());
    setPicker(dialog.findViewById(R.id.number_picker__second), 2);
    assertEquals(true, ok.isEnabled());
    click(ok);

    await(() -> view(R.id.cmd__timer_off).getVisibility() == View.VISIBLE, 2000);
    assertEquals("00:02", ((TextView) view(R.id.text__timer)).getText().toString());
    click(view(R.id.cmd__start));
    await(() -> "00:01".equals(((TextView) view(R.id.text__timer)).getText().toString()), 2000);
    // 3000 ms leaves room past the two-second timer for the player to stop itself and the refresh
    // to show Start.
    await(() -> view(R.id.cmd__start).getVisibility() == View.VISIBLE, 3000);
    assertEquals(false, Player.status().playing);
    final int played = ShadowSoundPoolAssets.PLAYS.size();
    // No plays across 400 ms confirm the timer halted the sounds, not only the buttons.
    Thread.sleep(400);
    assertEquals(played, ShadowSoundPoolAssets.PLAYS.size());
  }

  @Test
  public void aDestroyedHomeStopsRefreshingItsViews() throws Exception {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    final View start = view(R.id.cmd__start);
    controller.pause().stop().destroy();
    // With the player stopped, a refresh that was still running would set Start back to visible.
    start.setVisibility(View.GONE);
    // 700 ms covers two refresh periods of 333 ms; the idle then runs anything they posted.
    Thread.sleep(700);
    shadowOf(getMainLooper()).idle();
    assertEquals(View.GONE, start.getVisibility());
  }

  @Test
  public void theSettingsPageShowsTheStoredSoundSetAndPlaysAndStoresAPickedOne() throws Exception {
    SoundSet.store(context, SoundSet.DRUMS);
    start();
    ((ViewPager) view(R.id.pager)).setCurrentItem(2);
    shadowOf(getMainLooper()).idle();
    assertEquals(R.id.radio_button__drums, ((android.widget.RadioGroup) view(R.id.radio_group__sound_set)).getCheckedRadioButtonId());

    click(view(R.id.radio_button__ourissanga));
    // Picking a set plays its sample once and stores it.
    assertEquals(path(Sound.OURISSANGA), awaitPlays(1).get(0).path);
    assertEquals(SoundSet.OURISSANGA, SoundSet.load(context));
  }

  @Test
  public void aRebuiltSettingsPageShowsTheStoredSoundSetAndNeitherPlaysNorStoresIt() throws Exception {
    start();
    final ViewPager pager = view(R.id.pager);
    pager.setCurrentItem(2);
    shadowOf(getMainLooper()).idle();
    click(view(R.id.radio_button__ourissanga));
    awaitPlays(1);
    // Loading a favorite stores its set and shows Home; Favorites then rebuilds the Settings page beside it.
    SoundSet.store(context, SoundSet.DRUMS);
    pager.setCurrentItem(0);
    shadowOf(getMainLooper()).idle();
    pager.setCurrentItem(1);
    shadowOf(getMainLooper()).idle();
    // The rebuilt page reads DRUMS from storage, not the Ourissanga picked earlier.
    assertEquals(R.id.radio_button__drums, ((android.widget.RadioGroup) view(R.id.radio_group__sound_set)).getCheckedRadioButtonId());
    // After 200 ms the count is still the single earlier play, so checking the radio button on
    // rebuild neither played nor stored a set.
    Thread.sleep(200);
    assertEquals(1, ShadowSoundPoolAssets.PLAYS.size());
    assertEquals(SoundSet.DRUMS, SoundSet.load(context));
  }
}
