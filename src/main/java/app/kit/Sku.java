/*
 * Defines the app's purchasable products and the developer payload scheme used with them. A
 * payload is the current time in milliseconds, a colon, and the JrAE.hexDigest result with
 * "SHA-512" for that time string. Verification recomputes that digest for the text before the
 * first colon and compares it with the rest. For example, "12345:<hex>" passes only when <hex>
 * equals the digest of "12345".
 */
package app.kit;

import android.text.TextUtils;
import android.util.Log;

import d.jrae.JrAE;

import java.io.Serializable;

public final class Sku extends d.iab.Sku implements Serializable {
    private static final long serialVersionUID = 0L;
    private static final String DEVELOPER_PAYLOAD_SEPARATOR = ":";

    public static final Sku METRONOME_SUBSCRIPTION = new Sku("metronomesuscription", true);
    public static final Sku REMOVE_ADS_FOREVER = new Sku("remove_ads_forever", false);

    public Sku(final String productId, final boolean subscription) {
        // Product ids are lowercased before reaching the superclass, so differently cased ids
        // become equal; a null id throws NullPointerException.
        super(productId.toLowerCase(), subscription);
    }

    @Override
    public String generateDeveloperPayload() {
        try {
            final String payload = Long.toString(System.currentTimeMillis());
            return String.format("%s%s%s", payload, DEVELOPER_PAYLOAD_SEPARATOR,
                    JrAE.hexDigest("SHA-512", payload.getBytes()));
        } catch (final Throwable t) {
            // Failures are logged and rethrown as an unchecked exception, so a caller never
            // receives a partial payload.
            Log.e("MTN::ui1#12-1.2.2", t.getMessage(), t);
            throw new RuntimeException(t);
        }
    }

    @Override
    public boolean verifyDeveloperPayload(final String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }

        try {
            // A limit of 2 splits at the first colon only. A payload with no colon yields a single
            // part, so parts[1] throws and the catch returns false.
            final String[] parts = payload.split(DEVELOPER_PAYLOAD_SEPARATOR, 2);
            return TextUtils.equals(JrAE.hexDigest("SHA-512", parts[0].getBytes()), parts[1]);
        } catch (final Throwable t) {
            Log.e("MTN::ui1#12-1.2.2", t.getMessage(), t);
            return false;
        }
    }
}
