/*
 * Starts and stops the single metronome playback and reports its state. play reads the pattern,
 * tempo, division and sound set from settings, flattens every beat into one list of sound slots,
 * and hands it to a new SoundPlayer with a slot interval derived from the tempo. The running
 * ShPlayer is registered in SH_PLAYER, at most one at a time; it owns the SoundPlayer and a Timer
 * that enforces the timed auto-stop. stop, a failed start and the auto-stop all clear the
 * registration and release the sound pool.
 */
package app.m;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import app.App;
import app.R;
import app.activities.MainActivity;
import app.fragments.FragmentOfPlayerSettings;

import d.wls.ToastsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public final class Player
{
  /**
   * Holds the running player or null; compareAndSet in play and getAndSet in stop keep at most one
   * registered.
   */
  private static final   AtomicReference<ShPlayer> SH_PLAYER = new AtomicReference<>(null) ;

  public static
  void play(final Context context, final EventListener eventListener)
  {
    final List<Beat> beats = BeatKit.loadBeats(context) ;
    final int bpm = Bpm.load(context) ;
    final Division division = Division.load(context) ;
    final SoundSet soundSet = SoundSet.load(context) ;

    // Room for four slots per beat, the most buildSounds returns.
    final List<Sound> allSounds = new ArrayList<>(beats.size() * 4) ;
    int soundsPerBeat = 1 ;
    for(final Beat beat : beats)
    {
      final List<Sound> someSounds = BeatKit.buildSounds(beat, division, soundSet) ;
      if(someSounds == null || someSounds.isEmpty())
      { continue ; }

      // All beats of one division yield the same size, so the last non-empty size is the slots per
      // beat; it stays 1 if no beat produced sounds.
      soundsPerBeat = someSounds.size() ;
      allSounds.addAll(someSounds) ;
    }

    MainActivity.showHome(context) ;
    // One stream per Sound constant.
    final SoundPlayer soundPlayer = new SoundPlayer(context, Sound.values().length) ;
    final boolean repeat = FragmentOfPlayerSettings.loadRepeat(context) ;

    final long timeNow = System.currentTimeMillis() ;
    final long duration = FragmentOfPlayerSettings.loadDuration(context) ;
    // While repeat stays on, this deadline is never checked; switching repeat off later replaces
    // it with a fresh one.
    final long stopAt = timeNow + duration ;

    // The constructor already starts the timer, so a player that loses the registration race below
    // must be stopped to cancel it.
    final ShPlayer shPlayer = new ShPlayer(context, eventListener, soundPlayer, repeat, stopAt) ;
    // Fails when another player is already registered; the new one is torn down, its compareAndSet
    // leaves the running player registered, and that player keeps playing.
    if(SH_PLAYER.compareAndSet(null, shPlayer) == false)
    { //OPS
      shPlayer.stop() ;
      ToastsService.toastShort(context, R.string.msg__unknown_error_try_again) ;

      return ;
    }

    try
    {
      // A minute in millis over bpm gives the beat length, split evenly into slots; e.g. 120 bpm
      // with two slots gives 500 / 2 = 250 ms. Integer division truncates, so 220 bpm with three
      // slots gives 272 / 3 = 90 ms.
      final long slotIntervalMillis = (DateUtils.MINUTE_IN_MILLIS / bpm) / soundsPerBeat ;
      // Long.MAX_VALUE gives the sequence no time limit of its own; the auto-stop deadline lives
      // in ShPlayer instead.
      soundPlayer.playSounds(slotIntervalMillis, allSounds, Long.MAX_VALUE) ;
    }
    catch(Throwable thr)
    {
      Log.e(App.TAG, thr.getMessage(), thr) ;
      // A player that could not start is unregistered, so it neither counts as playing nor
      // blocks the next play.
      shPlayer.stop() ;
      ToastsService.toastShort(context, R.string.msg__unknown_error_try_again) ;
    }
  }

  public static final
  class Status
  {
    public final boolean playing, repeat ;
    public final long    stopAt ;

    private
    Status(final boolean playing, final boolean repeat, final long stopAt)
    {
      super();

      this.playing = playing;
      this.repeat = repeat;
      this.stopAt = stopAt;
    }
  }

  public static
  Status status()
  {
    // Reads the slot once; with nothing registered it reports not playing, repeat false and stopAt
    // 0.
    final ShPlayer shPlayer = SH_PLAYER.get() ;
    return new Status(
            shPlayer != null
            , shPlayer != null ? shPlayer.repeat : false
            , shPlayer != null ? shPlayer.stopAt : 0L) ;
  }

  public static
  void stop()
  {
    // getAndSet clears the slot first, so ShPlayer.stop's own compareAndSet then finds nothing to
    // clear.
    final ShPlayer oldShPlayer = SH_PLAYER.getAndSet(null) ;
    if(oldShPlayer != null)
    { oldShPlayer.stop() ; }
  }

  //-----------------------------------------------------------------------

  public
  interface EventListener
  {
    /**
     * Runs on the Timer's thread, not the UI thread, after the player has already stopped itself.
     */
    public
    void onAutoStop() ;
  }

  private static final
  class ShPlayer
  {
    /**
     * A Timer runs its own background thread until cancel is called in stop.
     */
    private final Timer timer = new Timer() ;

    private final Context                        context ;
    private final EventListener                  eventListener ;
    private final SoundPlayer                    soundPlayer ;
    /**
     * repeat and stopAt are rewritten by the timer task; repeat keeps the last seen setting so the
     * task can tell when it was switched off.
     */
    private boolean                              repeat ;
    private long                                 stopAt ;

    private
    ShPlayer(
            final Context context, final EventListener eventListener
            , final SoundPlayer soundPlayer, final boolean repeat, final long stopAt)
    {
      super();

      this.context = context ;
      this.eventListener = eventListener ;
      this.soundPlayer = soundPlayer;
      this.repeat = repeat;
      this.stopAt = stopAt;

      // Polls every 333 ms from the start, so an auto-stop lands up to about a third of a second
      // after the deadline.
      timer.scheduleAtFixedRate(
              new TimerTask() {
                @Override
                public
                void run()
                {
                  final boolean repeatBefore = ShPlayer.this.repeat ;

                  // Settings are read again on each tick, so toggling repeat takes effect while
                  // playing.
                  final boolean repeatNow = FragmentOfPlayerSettings.loadRepeat(ShPlayer.this.context) ;
                  if(repeatNow == false)
                  {
                    final long timeNow = System.currentTimeMillis() ;
                    if(repeatBefore)
                    { //repeat was just turned off: restart the countdown
                      // e.g. repeat switched off at t = 10 s with a 60 s duration gives stopAt =
                      // 70 s.
                      final long duration = FragmentOfPlayerSettings.loadDuration(ShPlayer.this.context) ;
                      ShPlayer.this.stopAt = timeNow + duration ;
                    }
                    else
                    {
                      // Reached only when repeat was already off on the previous tick, so the
                      // deadline counts from the start or from the last switch-off.
                      if(timeNow >= ShPlayer.this.stopAt)
                      { //YES: requested stop
                        // Cancelling the Timer inside its own task is allowed and makes this the
                        // last run.
                        ShPlayer.this.stop() ;

                        final EventListener listener = ShPlayer.this.eventListener ;
                        if(listener != null)
                        { listener.onAutoStop() ; }
                      }
                      else
                      { } //NOP
                    }
                  }

                  // Saved after the checks so the next tick compares against this value.
                  ShPlayer.this.repeat = repeatNow ;
                }
              },
              0L, 333L) ;
    }

    private
    void stop()
    {
      // Sounds are released and the timer cancelled before unregistering.
      soundPlayer.drop() ;
      timer.cancel() ;

      // Clears the slot only while it still holds this instance, so stopping a replaced or
      // never-registered player leaves the current one alone.
      SH_PLAYER.compareAndSet(this, null) ;
    }
  }

  //-----------------------------------------------------------------------

  private
  Player()
  {
    super();
  }
}
