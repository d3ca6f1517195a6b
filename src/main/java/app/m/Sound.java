package app.m;

import java.util.Locale;

/**
 * One sound asset each. SoundPlayer opens buildAssetPath() with AssetManager.openFd, so the assets
 * must be stored uncompressed (.wav is).
 */
public
enum Sound
{
  CLICK_CLASSICO,
  CLICK_CLASSICO_ACENTUADO,
  COWBELL,
  COWBELL_ACENTUADO,
  BATERIA,
  BATERIA_ACENTUADO,
  OURISSANGA,
  OURISSANGA_ACENTUADO,
  OURISSANGA_HIGH_BEAT,
  OURISSANGA_HIGH_BEAT_ACENTUADO,
  ;

  private static final String ASSET_DIR = "sounds/", ASSET_EXT = ".wav" ;

  //-----------------------------------------------------------------------

  /**
   * For example, COWBELL_ACENTUADO gives "sounds/cowbell_acentuado.wav".
   */
  public
  String buildAssetPath()
  {
    return ASSET_DIR + name().toLowerCase(Locale.ROOT) + ASSET_EXT ;
  }
}
