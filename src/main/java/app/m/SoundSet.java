/*
 * Lists the selectable sound sets, each pairing a name string resource with the low and high Sound
 * that BeatKit.buildSounds places into beat slots. The chosen set is persisted by ordinal in app
 * settings. load clamps a stored ordinal to the first or last constant, while
 * tryFromOrdinalOrDefault maps any out-of-range ordinal to the first; e.g. 7 loads as
 * OURISSANGA_HIGH_BEAT but converts to CLASSIC_CLICK. Reordering or inserting constants changes
 * what saved ordinals mean.
 */
package app.m;

import android.content.Context;

import app.R;

import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

public
enum SoundSet
{
  CLASSIC_CLICK(R.string.text__classic_click, Sound.CLICK_CLASSICO, Sound.CLICK_CLASSICO_ACENTUADO),
  COWBELL(R.string.cowbell, Sound.COWBELL, Sound.COWBELL_ACENTUADO),
  DRUMS(R.string.drums, Sound.BATERIA, Sound.BATERIA_ACENTUADO),
  OURISSANGA(R.string.ourissanga, Sound.OURISSANGA, Sound.OURISSANGA_ACENTUADO),
  OURISSANGA_HIGH_BEAT(R.string.text__ourissanga_high_beat, Sound.OURISSANGA_HIGH_BEAT, Sound.OURISSANGA_HIGH_BEAT_ACENTUADO),
  ;

  private static final String ID ;

  static
  {
    ID = "f1ec625b-5627a55d-67f7e49c-8cb35ef8" + ".SoundSet" ;
  }

  //-----------------------------------------------------------------------

  public final int   resName ;
  public final Sound low, high ;

  //-----------------------------------------------------------------------

  private static final String KEY_SOUND_SET ;
  public static
  SoundSet load(final Context context)
  {
    final SoundSet[] allSoundSet = SoundSet.values() ;
    // Default 0 selects CLASSIC_CLICK when nothing else is returned.
    final int ord = SimpleSettings.getInt(context, KEY_SOUND_SET, 0) ;
    if(ord < 0)
    { return allSoundSet[0] ; }

    if(ord >= allSoundSet.length)
    { return allSoundSet[allSoundSet.length - 1] ; }

    return allSoundSet[ord] ;
  }
  public static
  void store(final Context context, final SoundSet soundSet)
  {
    // Null is ignored, leaving the previous choice stored.
    if(soundSet == null)
    { return ; } //ignore

    SimpleSettings.setValue(context, KEY_SOUND_SET, soundSet.ordinal()) ;
  }
  public static
  SoundSet tryFromOrdinalOrDefault(final int ordinal)
  {
    final SoundSet[] allSoundSet = SoundSet.values() ;
    if(ordinal < 0 || ordinal >= allSoundSet.length)
    { return allSoundSet[0] ; }

    return allSoundSet[ordinal] ;
  }

  //-----------------------------------------------------------------------

  static
  {
    KEY_SOUND_SET = ID + ".sound_set" ;
  }

  SoundSet(final int resName, final Sound low, final Sound high)
  {
    this.resName = resName ;
    this.low = low;
    this.high = high;
  }
}
