// A small replacement for the outside library d.gi3, written from its callers.
package d.gi3;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts: they go through androidx LocalBroadcastManager, so receivers register the
 * filter from {@link #newIntentFilter} with {@code LocalBroadcastManager.getInstance(context)}.
 */
public final class Gi3 {

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * @param dataScheme the scheme the intents' data must have, or null for intents without data.
     */
    public static IntentFilter newIntentFilter(String dataScheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        if (dataScheme != null) filter.addDataScheme(dataScheme);
        return filter;
    }

    private Gi3() {
    }
}
