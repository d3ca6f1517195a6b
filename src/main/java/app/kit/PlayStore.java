/*
 * Reads the license key from a gzip-compressed raw resource, decompressing it into memory and
 * returning the bytes as a String in the platform default charset. The decompressed size must stay
 * below 8192 bytes, or IOException is thrown. The input stream is closed on success and on any
 * failure, and the failure is then rethrown.
 */
package app.kit;

import android.content.Context;

import app.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Helpers and utils for Play Store.
 */
public final class PlayStore {
    private static final String TAG = "PlayStore";

    public static String getLicenseKey(final Context context) throws IOException {
        final InputStream in = new GZIPInputStream(new BufferedInputStream
                (context.getResources().openRawResource(R.raw.play_store__license_key)));

        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final String licenseKey;

            try {
                // Since the check below runs after every read with >=, 8191 bytes is the largest
                // key accepted; exactly 8192 bytes already throws.
                final int maxbuf = 8192;
                byte[] buf = new byte[maxbuf];
                for (; ; ) {
                    final int read = in.read(buf);
                    // -1 marks the end of the stream; a read of 0 bytes just loops again.
                    if (read < 0) {
                        break;
                    } else if (read > 0) {
                        out.write(buf, 0, read);
                    }

                    if (out.size() >= maxbuf) {
                        throw new IOException(String.format("%s: license key is too large: %d bytes (or more)", TAG, out.size()));
                    }
                }

                out.flush();
                licenseKey = new String(out.toByteArray());
            } finally {
                try {
                    out.close();
                } catch (Throwable t) {
                    // do nothing
                }
            }

            // If this close throws, the catch below tries closing again and rethrows the close
            // error.
            in.close();
            return licenseKey;
        } catch (final Throwable t) {
            try {
                in.close();
            } catch (Throwable t1) {
                // do nothing
            }

            throw t;
        }
    }

    private PlayStore() {
    }
}
