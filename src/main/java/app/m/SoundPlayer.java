/*
 * Plays a repeating sequence of asset sounds and pauses through one SoundPool at a fixed interval
 * on a background thread. playSounds turns each Sound into a pool sound id, reusing ids and asset
 * descriptors kept in two LRU caches, then starts a thread that waits until every id is reported
 * loaded and plays the list in a loop. The load listener and loadedIds link the pool's
 * asynchronous loading to that wait, and failed ids are forgotten so a later request loads them
 * again. Each playSounds call bumps currentPlayerId, which makes any older playing thread exit at
 * its next check; drop evicts both caches, closing descriptors and unloading sounds, then releases
 * the pool.
 */
package app.m;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;

import app.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class SoundPlayer
{
  private static final String ID ;

  static
  {
    ID = "87766137-5dc11d41-b3e7ae28-0ec52c42" + ".SoundPlayer" ;
  }

  //-----------------------------------------------------------------------

  public static final
  float LEFT_VOLUME = 1.0f, RIGHT_VOLUME = 1.0f ;

  public static final
  int STREAM_TYPE = AudioManager.STREAM_MUSIC ;

  public static final
  int PRIORITY = 5 ;

  public static final
  int LOOP = 0 ;

  public static final
  float RATE = 1.0f ;

  /**
   * LruCache counts entries by default, so each cache keeps up to 99 entries.
   */
  private static final
  int CACHE_SIZE = 99 ;

  //-----------------------------------------------------------------------

  private final Context context;
  private final SoundPool soundPool ;
  /**
   * Descriptors leaving the cache by eviction, removal or replacement by put are closed here.
   */
  private final LruCache<String, AssetFileDescriptor> cacheOfAfds = new LruCache<String, AssetFileDescriptor>(CACHE_SIZE) {
    @Override
    protected
    void entryRemoved(
            boolean evicted, String key
            , AssetFileDescriptor oldValue, AssetFileDescriptor newValue)
    {
      super.entryRemoved(evicted, key, oldValue, newValue);

      try
      {
        // Never null here, since LruCache.put rejects null values.
        oldValue.close() ;
      }
      catch(Throwable thr)
      {
        Log.e(App.TAG, thr.getMessage(), thr) ;
      }
    }
  };
  /**
   * Any id leaving this cache is unloaded from the pool, so a sound stays loaded only while its
   * path is cached.
   */
  private final LruCache<String, Integer> cacheOfSoundIds = new LruCache<String, Integer>(CACHE_SIZE) {
    @Override
    protected
    void entryRemoved(
            boolean evicted, String key
            , Integer oldValue, Integer newValue)
    {
      super.entryRemoved(evicted, key, oldValue, newValue);

      try
      {
        soundPool.unload(oldValue) ;
      }
      catch(Throwable thr)
      {
        Log.e(App.TAG, thr.getMessage(), thr) ;
      }
    }
  };
  /**
   * Ids the pool reported as loaded, plus null for pauses; the load listener and the playing
   * thread both use it.
   */
  private final Set<Integer>                   loadedIds = Collections.synchronizedSet(new HashSet<Integer>()) ;

  /**
   * Increments on each playSounds; a playing thread runs only while this still equals its own id.
   */
  private final AtomicLong currentPlayerId = new AtomicLong(0L) ;

  public
  SoundPlayer(final Context context, final int maxPlayingSounds)
  {
    super();

    this.context = context;
    // SoundPool.Builder exists from API 21; older releases use the constructor with the music
    // stream and quality 0.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    { //Android 5.0 and higher:
      final SoundPool.Builder poolBuilder = new SoundPool.Builder() ;
      poolBuilder.setMaxStreams(maxPlayingSounds) ;

      this.soundPool = poolBuilder.build() ;
    }
    else
    { //Android older than 5.0:
      this.soundPool = new SoundPool(maxPlayingSounds, SoundPlayer.STREAM_TYPE, 0) ;
    }

    //pauses (null) count as always loaded
    loadedIds.add(null) ;

    soundPool.setOnLoadCompleteListener(
            new SoundPool.OnLoadCompleteListener() {
              @Override
              public
              void onLoadComplete(SoundPool soundPool, int soundId, int status)
              {
                // Status 0 marks success and lets waiting threads proceed; any other status makes
                // the waiting thread give up at its 3 s limit.
                if(status == 0)
                { //YES: can play
                  loadedIds.add(Integer.valueOf(soundId)) ;
                }
                else
                { //NO: cannot play
                  loadedIds.remove(Integer.valueOf(soundId)) ;
                  forgetSoundId(soundId) ;
                }
              }
            }) ;
  }

  public synchronized
  void playSounds(final long intervalBetweenSounds, final List<Sound> sounds, final long endTime)
          throws IOException, InterruptedException
  {
    // A null or empty list starts nothing and leaves the player id alone, so an already playing
    // thread continues.
    if(sounds == null || sounds.isEmpty())
    { return ; }

    //----------------------------------------------------------

    final List<Integer> soundIds = new ArrayList<>(sounds.size()) ;

    final AssetManager assets = context.getAssets() ;
    for(final Sound sound : sounds)
    {
      if(sound == null)
      { //pause:
        soundIds.add(null) ;
        continue ;
      }

      //play:
      final String assetPath = sound.buildAssetPath() ;

      // A cached id may still be loading; the wait in the thread covers that.
      final Integer cachedSoundId = cacheOfSoundIds.get(assetPath) ;
      if(cachedSoundId != null)
      {
        soundIds.add(cachedSoundId) ;
        continue ;
      }

      // Descriptors are cached apart from ids, so reloading a forgotten id can reuse the
      // still-open descriptor.
      AssetFileDescriptor assetFileDescriptor = cacheOfAfds.get(assetPath) ;
      if(assetFileDescriptor == null)
      { //refresh cache of AFDs:
        try
        {
          assetFileDescriptor = assets.openFd(assetPath) ;
          cacheOfAfds.put(assetPath, assetFileDescriptor) ;
        }
        catch(Throwable thr)
        {
          Log.e(App.TAG, thr.getMessage(), thr) ;
          // An asset that cannot be opened is left out entirely, so the sequence gets shorter
          // rather than gaining a pause; e.g. [a, missing, b] plays a, b.
          continue ;
        }
      }

      // load returns at once; completion arrives later through the listener set in the
      // constructor.
      final int soundId = soundPool.load(assetFileDescriptor, SoundPlayer.PRIORITY) ;
      cacheOfSoundIds.put(assetPath, soundId) ;
      soundIds.add(soundId) ;
    }
    // Empty only when every sound failed to open.
    if(soundIds.isEmpty())
    { return ; }

    //----------------------------------------------------------

    // Counted up, so two calls in the same millisecond still get different ids.
    final long playerId = this.currentPlayerId.get() + 1L ;
    // Bumping the id inside this synchronized method retires any older playing thread before the
    // new one starts.
    this.currentPlayerId.set(playerId) ;
    new Thread(
            new Runnable() {
              @Override
              public
              void run()
              {
                try
                {
                  Log.i(App.TAG, ID + " -> starting new player: ID=" + playerId + " sounds=" + soundIds.size()) ;

                  final long timeStart = System.currentTimeMillis() ;
                  // Polls every 10 ms until each id, null pauses included, has been reported
                  // loaded.
                  while(loadedIds.containsAll(soundIds) == false)
                  { //NOT all sounds are loaded yet
                    Thread.sleep(10L) ;
                    if(currentPlayerId.get() != playerId) //FOUND
                    { //ABNORMAL: another Player thread started... i'm overwhelmed...
                      Log.e(App.TAG, "Found newer player while loading sounds... Break!") ;
                      return ;
                    }

                    final long timeNow = System.currentTimeMillis() ;
                    final long timeFrame = timeNow - timeStart ;
                    // Gives up after 3 s without playing anything, e.g. when a load failed and its
                    // id never reaches loadedIds.
                    if(timeFrame >= 3_000.)
                    { //ABNORMAL: TOO long... let's give up...
                      Log.e(App.TAG, "Waited too long to load sounds... Break!") ;
                      return ;
                    }
                    else //NOT TOO long...
                    { } //NOP, keep waiting
                  }

                  // The sequence repeats until endTime; with Long.MAX_VALUE it repeats until a
                  // newer playSounds call retires this thread or an exception ends it.
                  do
                  {
                    for(final Integer soundId : soundIds)
                    {
                      final long timeNow = System.currentTimeMillis() ;
                      // An endTime of 0 or less skips this check, and the outer while then ends
                      // after one pass, since the current time is never below such a value.
                      if(endTime > 0L && timeNow >= endTime)
                      { return ; }

                      if(currentPlayerId.get() != playerId) //FOUND
                      { //ABNORMAL: another Player thread started... i'm overwhelmed...
                        Log.e(App.TAG, "Found newer player while playing sounds... Break!") ;
                        return ;
                      }

                      if(soundId == null)
                      { //PAUSE: try to mimic the effect of pausing the thread here:
                        //NOP
                      }
                      else //PLAY:
                      {
                        final int result =
                                soundPool.play(
                                        soundId
                                        , SoundPlayer.LEFT_VOLUME, SoundPlayer.RIGHT_VOLUME
                                        , SoundPlayer.PRIORITY, SoundPlayer.LOOP, SoundPlayer.RATE) ;
                        if(result == 0)
                        { //FAIL
                          // A return of 0 means failure. The id is removed and forgotten, so a
                          // later request loads its asset again; this loop keeps going.
                          loadedIds.remove(soundId) ;
                          forgetSoundId(soundId) ;
                        }
                      }

                      // A pause still sleeps a full interval, so silent slots keep the rhythm;
                      // with an interval of 0 or less the slots run back to back.
                      if(intervalBetweenSounds <= 0L)
                      { } //NOP
                      else
                      {
                        Thread.sleep(intervalBetweenSounds) ; //sleep
                      }
                    }
                  }
                  while(System.currentTimeMillis() < endTime) ;
                }
                catch(Throwable thr)
                {
                  // Interrupts and pool errors end the thread after logging.
                  Log.e(App.TAG, thr.getMessage(), thr) ;
                }
              }
            }
    ).start() ;
  }

  /**
   * Drops a failed id from the cache, which unloads it, so the next request for its asset loads it
   * again instead of waiting for an id that never loads.
   */
  private
  void forgetSoundId(final int soundId)
  {
    // Iterates a snapshot, so removing from the cache inside the loop is allowed; the Integer is
    // unboxed for the comparison.
    for(final Map.Entry<String, Integer> entry : cacheOfSoundIds.snapshot().entrySet())
    {
      if(entry.getValue() == soundId)
      { cacheOfSoundIds.remove(entry.getKey()) ; }
    }
  }

  public synchronized
  void drop()
  {
    try
    {
      // Descriptors close first, then ids unload through entryRemoved, then the pool is released,
      // so unload calls run while the pool is still alive.
      cacheOfAfds.evictAll() ;
      cacheOfSoundIds.evictAll() ;
      soundPool.release() ;
    }
    catch(Throwable thr)
    {
      Log.e(App.TAG, thr.getMessage(), thr) ;
    }
  }
}
