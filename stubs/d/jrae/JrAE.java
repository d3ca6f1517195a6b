// A small replacement for the outside library d.jrae, written from its callers.
package d.jrae;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests and the app's signature.
 */
public final class JrAE {

    /**
     * @return the digest of the bytes as lower-case hex, e.g. "0a1b...".
     */
    public static String hexDigest(String algorithm, byte[] bytes) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance(algorithm).digest(bytes), "");
    }

    /**
     * @return the digest of the bytes as lower-case hex pairs joined by ':', e.g. "0a:1b:...".
     */
    public static String hexDigestAsFingerprint(String algorithm, byte[] bytes) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance(algorithm).digest(bytes), ":");
    }

    private static String hex(byte[] bytes, String separator) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            if (s.length() > 0) s.append(separator);
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    /**
     * @return the bytes of the app's first signing certificate.
     */
    @SuppressWarnings("deprecation")
    public static byte[] getFirstSignature(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
            .signatures[0].toByteArray();
    }

    private JrAE() {
    }
}
