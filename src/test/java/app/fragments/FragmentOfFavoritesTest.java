/*
 * Tests favorites through MainActivity as a user works them: saving the current metronome with the
 * star, listing the stored rows, loading one by tapping it, and editing or removing one from the
 * row's popup menu. Rows live in BeatProvider's Favorites table at uri. insert writes rows through
 * the content resolver, and rows() reads the whole table back as strings so that one assertion can
 * compare it. Each test starts an activity first, and Player.stop() afterwards halts any playback
 * that a tapped row began. idle() moves the looper 20 ms after each change so that the list and
 * dialogs catch up.
 */
package app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.R;
import app.activities.MainActivity;
import app.m.Beat;
import app.m.BeatKit;
import app.m.BeatStatus;
import app.m.Bpm;
import app.m.Division;
import app.m.Player;
import app.m.SoundSet;
import app.providers.BeatProvider;
import app.widgets.BeatView;

import com.shawnlin.numberpicker.NumberPicker;

import d.iab.StoreHost;
import d.sp.SimpleContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favorites as a user works them from the app's start: the star on Home, the list, its row menu. */
@RunWith(RobolectricTestRunner.class)
public class FragmentOfFavoritesTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final Uri uri = SimpleContract.getContentUri(context, BeatProvider.class, BeatProvider.Favorites.class);
  /**
   * Three beats, High, Off and Low, in the stored text form; tests compare encoded strings rather
   * than Beat objects.
   */
  private final String highOffLow = BeatKit.encodeBeats(Arrays.asList(new Beat(BeatStatus.High), new Beat(BeatStatus.Off), new Beat(BeatStatus.Low)));
  private MainActivity activity;

  @Before
  public void start() {
    StoreHost.register();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
  }

  @After
  public void stop() {
    Player.stop();
  }

  /** Runs what is due, and the next frame's layout. */
  private static void idle() {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  private static void click(final View v) {
    v.performClick();
    idle();
  }

  /**
   * The keys are the table's column names; idling afterwards lets the open list see the new row.
   */
  private void insert(final String name, final String beats, final int bpm, final int division, final int soundSet) {
    final ContentValues cv = new ContentValues();
    cv.put("name", name);
    cv.put("beats", beats);
    cv.put("bpm", bpm);
    cv.put("division", division);
    cv.put("sound_set", soundSet);
    context.getContentResolver().insert(uri, cv);
    idle();
  }

  /** Each stored row as "name beats bpm division sound_set", in the provider's order. */
  private List<String> rows() {
    final List<String> rows = new ArrayList<>();
    // A null projection returns every column and a null sort order leaves ordering to the
    // provider; the cursor closes when the block ends.
    try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
      while (c.moveToNext()) {
        rows.add(c.getString(c.getColumnIndex("name")) + " " + c.getString(c.getColumnIndex("beats")) + " "
            + c.getInt(c.getColumnIndex("bpm")) + " " + c.getInt(c.getColumnIndex("division")) + " " + c.getInt(c.getColumnIndex("sound_set")));
      }
    }
    return rows;
  }

  private View favoritesPage() {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
    idle();
    for (final androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof FragmentOfFavorites) return f.getView();
    }
    throw new AssertionError("no favorites page");
  }

  private static View row(final View page, final int pos) {
    // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
    // changes are followed by idle().
    return ((RecyclerView) page.findViewById(android.R.id.list)).findViewHolderForAdapterPosition(pos).itemView;
  }

  private static String text(final View parent, final int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private static int icon(final View parent, final int id) {
    // Icons are compared by the resource id their drawable was created from.
    return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  /** Opens a row's menu and picks an item as a user taps it in the popup's list. */
  private void menu(final View row, final int item) {
    click(row.findViewById(R.id.cmd__more));
    // The row's popup list is found in the window Robolectric last showed; item 0 opens the editor
    // and item 1 removes the row.
    final ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    list.performItemClick(list.getChildAt(item), item, list.getAdapter().getItemId(item));
    idle();
  }

  private static <V extends View> V find(final View view, final Class<V> type) {
    // Depth-first search that returns the first match, or null when the tree holds none.
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        final V found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void setPicker(final NumberPicker picker, final int value) throws Exception {
    // As a user's scroll ends: the value is set and the listener told.
    final Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
    set.setAccessible(true);
    set.invoke(picker, value, true);
  }

  @Test
  public void theStarStoresTheCurrentMetronomeEvenWithoutAName() {
    BeatKit.storeBeats(context, BeatKit.decodeBeatsOrDefault(highOffLow));
    Bpm.store(context, 96);
    Division.store(context, Division.C);
    SoundSet.store(context, SoundSet.DRUMS);
    // " Waltz " is stored trimmed as "Waltz", and the empty name is stored as an empty string, so
    // its row string starts with the joining space. Division C is stored as 2 and DRUMS as 2.
    for (final String name : new String[] {" Waltz ", ""}) {
      click(activity.findViewById(R.id.cmd__favorite));
      ((EditText) dialog().findViewById(android.R.id.edit)).setText(name);
      click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }
    assertEquals(Arrays.asList(" " + highOffLow + " 96 2 2", "Waltz " + highOffLow + " 96 2 2"), rows());
  }

  @Test
  public void theListShowsTheRowsByNameOrNoData() {
    final View page = favoritesPage();
    assertEquals(context.getString(R.string.text__no_data), text(page, android.R.id.empty));
    assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());

    // "March" is inserted second yet listed first, so the list is ordered by name, not by
    // insertion. Sound set 1 shows the cowbell label, and division 2 shows icon c.
    insert("waltz", highOffLow, 96, 2, 1);
    insert("March", highOffLow, 120, 0, 0);
    assertEquals(View.GONE, page.findViewById(android.R.id.empty).getVisibility());
    assertEquals("March", text(row(page, 0), R.id.text__title));
    final View waltz = row(page, 1);
    assertEquals("waltz", text(waltz, R.id.text__title));
    assertEquals(context.getString(R.string.cowbell), text(waltz, R.id.text__sound_set));
    assertEquals("96bpm", text(waltz, R.id.text__bpm));
    assertEquals(R.drawable.icon__m__division__c__raw, icon(waltz, R.id.image__division));
  }

  @Test
  public void tappingARowLoadsItShowsHomeAndPlaysIt() {
    insert("waltz", highOffLow, 96, 2, 1);
    // Tapping the row's content must switch to Home with 96 bpm, three beats, division c and the
    // cowbell set loaded, and must start playback.
    click(row(favoritesPage(), 0).findViewById(R.id.content));
    assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    assertEquals(96, ((NumberPicker) activity.findViewById(R.id.number_picker__bpm)).getValue());
    assertEquals(3, ((BeatView) activity.findViewById(R.id.beat)).cloneBeats().size());
    assertEquals(R.drawable.icon__m__division__c__raw, icon(activity.findViewById(android.R.id.content), R.id.image__division));
    assertEquals(SoundSet.COWBELL, SoundSet.load(context));
    assertTrue(Player.status().playing);
  }

  @Test
  public void aLoadedFavoriteKeepsItsBeatCountThroughTheBeatsDialog() {
    // The stored beat count 6 must not survive loading the favorite: the beats dialog shows 3, and
    // cancelling keeps the loaded beats unchanged.
    BeatKit.storeBeatCount(context, 6);
    insert("waltz", highOffLow, 96, 2, 1);
    click(row(favoritesPage(), 0).findViewById(R.id.content));
    click(activity.findViewById(R.id.cmd__edit));
    assertEquals("3", text(dialog().getWindow().getDecorView(), R.id.text__beats));
    click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
    assertEquals(highOffLow, BeatKit.encodeBeats(((BeatView) activity.findViewById(R.id.beat)).cloneBeats()));
  }

  @Test
  public void aBadRowShowsAndLoadsTheDefaults() {
    // The beats value loads as DEFAULT_BEATS, division 99 falls back to A, and sound set -1 falls
    // back to the classic click.
    insert("odd", "H,L", 60, 99, -1);
    final View row = row(favoritesPage(), 0);
    assertEquals(context.getString(R.string.text__classic_click), text(row, R.id.text__sound_set));
    assertEquals(R.drawable.icon__m__division__a__raw, icon(row, R.id.image__division));
    click(row.findViewById(R.id.content));
    assertEquals(BeatKit.encodeBeats(BeatKit.DEFAULT_BEATS), BeatKit.encodeBeats(BeatKit.loadBeats(context)));
    assertEquals(Division.A, Division.load(context));
  }

  @Test
  public void theRowMenuEditsAFavoriteOrRemovesIt() throws Exception {
    insert("waltz", highOffLow, 96, 2, 1);
    final View page = favoritesPage();

    // Cancel keeps the row, and the next editor starts from the row again.
    menu(row(page, 0), 0);
    // The bpm is changed to 200 and then cancelled; reopening must show the row's 96 again, and
    // saving unchanged must leave the row as it was.
    setPicker(dialog().findViewById(R.id.number_picker__bpm), 200);
    click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
    menu(row(page, 0), 0);
    assertEquals(96, ((NumberPicker) dialog().findViewById(R.id.number_picker__bpm)).getValue());
    click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    assertEquals(Arrays.asList("waltz " + highOffLow + " 96 2 1"), rows());

    menu(row(page, 0), 0);
    final AlertDialog editor = dialog();
    ((EditText) editor.findViewById(R.id.edit_text__name)).setText("Polka");
    final BeatView beats = editor.findViewById(R.id.beat);
    final float r = context.getResources().getDimension(R.dimen.beat_view__button__radius);
    for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // A down and an up at one radius in from the padded top-left corner tap the first beat,
      // which turns it from High to Low.
      beats.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, beats.getPaddingLeft() + r, beats.getPaddingTop() + r, 0));
    }
    setPicker(editor.findViewById(R.id.number_picker__bpm), 150);
    // Clicking adapter position 7 in the division list stores division 7, and spinner position 4
    // stores sound set 4, as the row string shows.
    click(((RecyclerView) editor.findViewById(R.id.list__divisions)).findViewHolderForAdapterPosition(7).itemView);
    ((Spinner) editor.findViewById(R.id.spinner__sound_set)).setSelection(4);
    click(editor.getButton(AlertDialog.BUTTON_POSITIVE));
    final String lowOffLow = BeatKit.encodeBeats(Arrays.asList(new Beat(BeatStatus.Low), new Beat(BeatStatus.Off), new Beat(BeatStatus.Low)));
    assertEquals(Arrays.asList("Polka " + lowOffLow + " 150 7 4"), rows());
    assertEquals("Polka", text(row(page, 0), R.id.text__title));
    assertEquals("150bpm", text(row(page, 0), R.id.text__bpm));

    // Item 1 removes the row, so the table is empty and the empty view shows again.
    menu(row(page, 0), 1);
    assertEquals(0, rows().size());
    assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
  }
}
