/*
 * Tests the stored-beat rules through app preferences: how BeatKit encodes and decodes the beat
 * list, which beat counts, beat lists and BPMs a store refuses, and the sound slots each Division
 * builds per beat status. Beats are compared as strings of their statuses' first letters.
 */
package app.m;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the metronome rests on: the stored beats, the count and BPM ranges, the slots. */
@RunWith(RobolectricTestRunner.class)
public class BeatKitTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private static List<Beat> beats(final BeatStatus... statuses) {
    final List<Beat> beats = new ArrayList<>();
    for (final BeatStatus s : statuses) beats.add(new Beat(s));
    return beats;
  }

  private static String statuses(final List<Beat> beats) {
    final StringBuilder out = new StringBuilder();
    for (final Beat b : beats) out.append(b.status.name().charAt(0));
    return out.toString();
  }

  @Test
  public void beatsAreEncodedAsOrdinalsAndBadInputDecodesToTheDefault() {
    final String encoded = BeatKit.encodeBeats(BeatKit.DEFAULT_BEATS);
    // Statuses are written as ordinals after a ':'; the default High, Low, Off, Low gives 2,1,0,1.
    assertEquals(true, encoded.endsWith(":2,1,0,1"));
    final String header = encoded.substring(0, encoded.length() - "2,1,0,1".length());
    // Keeping the header and swapping in five ordinals decodes five beats, so the list length
    // comes from the data.
    assertEquals("OHLOL", statuses(BeatKit.decodeBeatsOrDefault(header + "0,2,1,0,1")));

    // Null, no header, an empty list, a non-number and ordinal 3, one past High, each decode to
    // the default.
    for (final String bad : Arrays.asList(null, "2,1,0,1", header, header + "1,x", header + "1,3")) {
      assertEquals(bad, "HLOL", statuses(BeatKit.decodeBeatsOrDefault(bad)));
    }
  }

  @Test
  public void countAndBpmOutsideTheirRangesAreNotStored() {
    assertEquals(BeatKit.DEFAULT_BEATS.size(), BeatKit.loadBeatCount(context));
    BeatKit.storeBeatCount(context, 12);
    // 13 and 1 fall outside 2 to 12 and leave the stored 12.
    BeatKit.storeBeatCount(context, 13);
    BeatKit.storeBeatCount(context, 1);
    assertEquals(12, BeatKit.loadBeatCount(context));

    BeatKit.storeBeats(context, beats(BeatStatus.Off, BeatStatus.High));
    BeatKit.storeBeats(context, beats(BeatStatus.High));
    BeatKit.storeBeats(context, Collections.nCopies(13, new Beat(BeatStatus.Low)));
    // Only the two-beat list is kept; one beat and thirteen are refused.
    assertEquals("OH", statuses(BeatKit.loadBeats(context)));

    assertEquals(Bpm.MIN, Bpm.load(context));
    Bpm.store(context, 220);
    // 221 and 39 are refused, so 220 stays.
    Bpm.store(context, 221);
    Bpm.store(context, 39);
    assertEquals(220, Bpm.load(context));
  }

  @Test
  public void eachDivisionGivesItsSlotsPerBeat() {
    // Off, Low, High per division; H = accented sound, L = plain sound, - = pause.
    final String[] expected = {
        "- L H", "-- -L -L", "-- LL HL", "--- LLL HLL",
        "--- L-L H-L", "---- L-LL H-LL", "---- LLL- HLL-", "---- LLLL HLLL"};
    for (final Division division : Division.values()) {
      final StringBuilder got = new StringBuilder();
      for (final BeatStatus status : BeatStatus.values()) {
        if (got.length() > 0) got.append(' ');
        // buildSounds gives one entry per slot, null for a pause; any other sound shows as '?' and
        // fails the comparison.
        for (final Sound s : BeatKit.buildSounds(new Beat(status), division, SoundSet.COWBELL)) {
          got.append(s == null ? '-' : s == Sound.COWBELL_ACENTUADO ? 'H' : s == Sound.COWBELL ? 'L' : '?');
        }
      }
      // expected is indexed by ordinal, so its order must follow Division's declaration order.
      assertEquals(division.name(), expected[division.ordinal()], got.toString());
    }
  }
}
