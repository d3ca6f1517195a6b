package app.m;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, not the app's: Robolectric's SoundPool shadow lacks load(AssetFileDescriptor,
 * int), which SoundPlayer uses. As a device does, this reads the descriptor's bytes, reports
 * onLoadComplete (status 0 for a RIFF/WAVE sound, else 1) and plays nothing after release().
 * Named in robolectric.properties, so the start and every test get it. Plays are recorded by
 * Robolectric's shadow, and in PLAYS (all pools, in order, with their time) since SoundPlayer plays
 * on its own threads.
 */
@Implements(SoundPool.class)
public class ShadowSoundPoolAssets extends ShadowSoundPool {

  public static final List<Play> PLAYS = Collections.synchronizedList(new ArrayList<>());

  private final Map<Integer, String> idToPath = new HashMap<>();
  private volatile boolean released;

  /** The key of an asset's descriptor: its place in the package, the same for every opening. */
  public static String pathOf(final AssetFileDescriptor afd) {
    return "asset@" + afd.getStartOffset() + "+" + afd.getLength();
  }

  @Implementation
  protected synchronized int load(final AssetFileDescriptor afd, final int priority) {
    final String path = pathOf(afd);
    final int soundId = load(path, priority);
    idToPath.put(soundId, path);
    boolean ok;
    try {
      // Read in place: closing a stream on the descriptor would close the app's descriptor.
      final ByteBuffer head = ByteBuffer.allocate(12);
      ok = afd.getLength() >= 12
          && new FileInputStream(afd.getFileDescriptor()).getChannel().read(head, afd.getStartOffset()) == 12
          && "RIFF".equals(new String(head.array(), 0, 4, StandardCharsets.US_ASCII))
          && "WAVE".equals(new String(head.array(), 8, 4, StandardCharsets.US_ASCII));
    } catch (final Exception e) {
      ok = false;
    }
    notifyPathLoaded(path, ok);
    return soundId;
  }

  @Override
  protected synchronized int _play(final int soundId, final float leftVolume, final float rightVolume,
                                   final int priority, final int loop, final float rate) {
    if (released) return 0;
    PLAYS.add(new Play(idToPath.get(soundId), System.currentTimeMillis()));
    return super._play(soundId, leftVolume, rightVolume, priority, loop, rate);
  }

  @Implementation
  protected void release() {
    released = true;
  }

  public static final class Play {
    public final String path;
    public final long atMillis;

    Play(final String path, final long atMillis) {
      this.path = path;
      this.atMillis = atMillis;
    }
  }
}
