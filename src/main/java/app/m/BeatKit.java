/*
 * Stores and restores the beat pattern and its length in app settings, and turns one beat into the
 * timed sound slots that are played for it. The pattern is kept as one string: a fixed header
 * followed by comma-separated BeatStatus ordinals. encodeBeats writes it and decodeBeatsOrDefault
 * reads it back, falling back to a fresh copy of DEFAULT_BEATS on any mismatch or parse error.
 * Store methods silently drop values outside 2..12, while loaders clamp or default. buildSounds
 * maps a Division and a beat's status to a list of Sound slots, with null marking a silent slot.
 */
package app.m;

import android.content.Context;
import android.util.Log;

import app.App;

import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BeatKit
{
  /**
   * Prefix for this class's settings keys; the key constants are built from it in the last static
   * block.
   */
  private static final String ID ;

  static
  {
    ID = "f57673ab-6c80cb99-b72cc567-1f69fac0" + ".BeatKit" ;
  }

  //-----------------------------------------------------------------------

  public static
  final int                MIN_BEAT_COUNT = 2, MAX_BEAT_COUNT = 12;

  //-----------------------------------------------------------------------

  private static final String               KEY_BEAT_COUNT ;
  /**
   * Clamps the result to 2..12. A missing setting yields the count of DEFAULT_BEATS (4), the
   * pattern loadBeats gives then.
   */
  public static
  int loadBeatCount(final Context context)
  {
    final int beatCount = SimpleSettings.getInt(context, KEY_BEAT_COUNT, DEFAULT_BEATS.size()) ;
    if(beatCount < MIN_BEAT_COUNT)
    { return MIN_BEAT_COUNT ; }

    if(beatCount > MAX_BEAT_COUNT)
    { return MAX_BEAT_COUNT ; }

    return beatCount ;
  }
  /**
   * Out-of-range counts are dropped without error, so the setting keeps its last valid value; e.g.
   * 13 leaves it unchanged.
   */
  public static
  void storeBeatCount(final Context context, final int beatCount)
  {
    if(beatCount < MIN_BEAT_COUNT)
    { return ; } //ignore
    if(beatCount > MAX_BEAT_COUNT)
    { return ; } //ignore

    SimpleSettings.setValue(context, KEY_BEAT_COUNT, beatCount) ;
  }

  //-----------------------------------------------------------------------

  private static final String               SEPARATOR_OF_BEATS = "," ;
  /**
   * Char form of the separator, set in the last static block; encode appends it and decode turns
   * it back into a String for split.
   */
  private static final char                 SEPARATOR_OF_BEATS_CHAR ;
  /**
   * Marks a string as an encoded pattern; decode gives the default for anything not starting with
   * it.
   */
  private static final String               HEADER_OF_BEATS = "9397b16f-32b2fc6a-dd81dd7d-b1375c05" + ":" ;
  /**
   * Unmodifiable; decodeBeatsOrDefault hands out an ArrayList copy, so callers may change the
   * result without touching this list.
   */
  public static final List<Beat>            DEFAULT_BEATS =
          Collections.
                  unmodifiableList(
                          Arrays.asList(
                                  new Beat(BeatStatus.High), new Beat(BeatStatus.Low)
                                  , new Beat(BeatStatus.Off), new Beat(BeatStatus.Low))) ; //default
  private static final String               KEY_BEATS ;
  public static
  List<Beat> loadBeats(final Context context)
  {
    // Whatever string comes back, decodeBeatsOrDefault turns a null or malformed value into a copy
    // of DEFAULT_BEATS.
    final String encoded = SimpleSettings.getValue(context, KEY_BEATS) ;
    return decodeBeatsOrDefault(encoded) ;
  }
  public static
  void storeBeats(final Context context, final List<Beat> beats)
  {
    // A null list, or one outside MIN_BEAT_COUNT..MAX_BEAT_COUNT, is ignored and the stored
    // pattern stays as it was.
    if(beats == null)
    { return ; } //ignore
    if(beats.size() < MIN_BEAT_COUNT)
    { return ; } //ignore
    if(beats.size() > MAX_BEAT_COUNT)
    { return ; } //ignore

    SimpleSettings.setValue(context, KEY_BEATS, encodeBeats(beats)) ;
  }
  public static
  String encodeBeats(final List<Beat> beats)
  {
    if(beats == null)
    { return null ; }

    // Capacity assumes one digit plus one separator per beat; the builder grows if more is needed.
    final StringBuilder builder = new StringBuilder(HEADER_OF_BEATS.length() + (beats.size() * 2)) ;
    for(final Beat beat : beats)
    {
      // The header is inserted only after the loop, so a non-empty builder here means a beat was
      // already written and a separator is due; e.g. High, Low, Off, Low gives 2,1,0,1 before the
      // header.
      if(builder.length() > 0)
      { builder.append(SEPARATOR_OF_BEATS_CHAR) ; }

      final BeatStatus status = beat.status ;
      builder.append(Integer.toString(status.ordinal())) ;
    }
    // An empty list encodes to the header alone, which decode later rejects when it fails to parse
    // the empty remainder.
    builder.insert(0, HEADER_OF_BEATS) ;

    return builder.toString() ;
  }
  public static
  List<Beat> decodeBeatsOrDefault(final String encoded)
  {
    final List<Beat> defaultBeats = new ArrayList<>(DEFAULT_BEATS) ;

    if(encoded == null)
    { return defaultBeats ; }
    if(encoded.startsWith(HEADER_OF_BEATS) == false)
    { return defaultBeats ; }

    try
    {
      // Sized for half the payload length plus one, matching one digit and one comma per beat.
      final List<Beat> beats = new ArrayList<>(((encoded.length() - HEADER_OF_BEATS.length()) / 2) + 1) ;
      final BeatStatus[] allBeatStatus = BeatStatus.values() ;

      final String realEncoded = encoded.substring(HEADER_OF_BEATS.length()) ;
      final String separator = Character.toString(SEPARATOR_OF_BEATS_CHAR) ;
      // The separator is a plain character in regex terms; "2,1,0,1" splits into four parts, while
      // an empty payload gives one empty part.
      final String[] ordinals = realEncoded.split(separator) ;

      for(final String ord : ordinals)
      {
        // Non-numeric parts throw NumberFormatException and ordinals outside BeatStatus throw
        // ArrayIndexOutOfBoundsException; both reach the catch, e.g. "1,5" fails at 5.
        final int ordinal = Integer.parseInt(ord) ;
        final Beat beat = new Beat(allBeatStatus[ordinal]) ;
        beats.add(beat) ;
      }

      return beats ;
    }
    catch(Throwable thr)
    {
      // Any failure is logged and the whole pattern falls back; no partially decoded list is
      // returned.
      Log.e(App.TAG, thr.getMessage(), thr) ;
    }

    return defaultBeats ;
  }

  //-----------------------------------------------------------------------

  public static
  List<Sound> buildSounds(final Beat beat, final Division division, final SoundSet soundSet)
  {
    // Each Division fixes the slot count (A one, B and C two, D and E three, F to H four) and
    // which slots sound; Off fills every slot with null. High puts soundSet.high in the first slot
    // for every Division except B. The size is the same for all statuses of one Division, which
    // Player relies on when deriving the slot interval.
    final List<Sound> sounds ;
    switch(division)
    {
      case A:
        switch(beat.status)
        {
          case Off:
            // The cast makes asList build a one-element List<Sound> holding null, instead of
            // taking null as the varargs array itself.
            sounds = Arrays.asList((Sound)null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high) ;
            break;

          // Not reached for the current BeatStatus constants; a null result is skipped by Player.
          default:
            sounds = null ;
        }
        break;

      case B:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(null, soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(null, soundSet.low) ;
            break;

          default:
            sounds = null ;
        }
        break;

      case C:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low, soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high, soundSet.low) ;
            break;

          default:
            sounds = null ;
        }
        break;

      case D:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low, soundSet.low, soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high, soundSet.low, soundSet.low) ;
            break;

          default:
            sounds = null ;
        }
        break;

      case E:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low, null, soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high, null, soundSet.low) ;
            break;

          default:
            sounds = null ;
        }
        break;

      case F:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null, null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low, null, soundSet.low, soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high, null, soundSet.low, soundSet.low) ;
            break;

          default:
            sounds = null ;
        }
        break;

      case G:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null, null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low, soundSet.low, soundSet.low, null) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high, soundSet.low, soundSet.low, null) ;
            break;

          default:
            sounds = null ;
        }
        break;

      case H:
        switch(beat.status)
        {
          case Off:
            sounds = Arrays.asList((Sound)null, null, null, null) ;
            break;
          case Low:
            sounds = Arrays.asList(soundSet.low, soundSet.low, soundSet.low, soundSet.low) ;
            break;
          case High:
            sounds = Arrays.asList(soundSet.high, soundSet.low, soundSet.low, soundSet.low) ;
            break;

          default:
            sounds = null ;
        }
        break;

      default:
        sounds = null ;
    }

    // Null only when the status or the division falls outside the cases above.
    return sounds ;
  }

  //-----------------------------------------------------------------------

  static
  {
    // Static initializers run in textual order, so ID from the first block is already set when
    // these keys are built.
    SEPARATOR_OF_BEATS_CHAR = SEPARATOR_OF_BEATS.charAt(0) ;
    KEY_BEAT_COUNT = ID + ".beat_count" ;
    KEY_BEATS = ID + ".beats" ;
  }

  private
  BeatKit()
  {
    super();
  }
}
