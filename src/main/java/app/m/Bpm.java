/*
 * Persists the tempo in app settings: store silently ignores values outside 40..220, while load
 * clamps whatever is read into that range, using MIN as the default.
 */
package app.m;

import android.content.Context;

import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

public final class Bpm
{
  private static final String ID ;

  static
  {
    ID = "8521502f-add135f8-c12723b4-95117443" + ".Bpm" ;
  }

  //-----------------------------------------------------------------------

  public static
  final int MIN = 40, MAX = 220 ;

  private static final String KEY_BPM ;
  public static
  int load(final Context context)
  {
    // e.g. a stored 250 loads as 220 and a stored 10 loads as 40.
    final int bpm = SimpleSettings.getInt(context, KEY_BPM, MIN) ;
    if(bpm < MIN)
    { return MIN ; }

    if(bpm > MAX)
    { return MAX ; }

    return bpm ;
  }

  public static
  void store(final Context context, final int bpm)
  {
    // Out-of-range values leave the stored tempo unchanged.
    if(bpm < MIN)
    { return ; } //ignore
    if(bpm > MAX)
    { return ; } //ignore

    SimpleSettings.setValue(context, KEY_BPM, bpm) ;
  }

  //-----------------------------------------------------------------------

  static
  {
    KEY_BPM = ID + ".bpm" ;
  }

  private
  Bpm()
  {
    super();
  }
}
