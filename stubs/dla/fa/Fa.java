// Replacement for the dla.fa library, which no registry serves: wrappers of the served Audience Network
// SDK (com.facebook.ads) behind the provider-neutral dla.ads interfaces.
package dla.fa;

import android.content.Context;

final class Fa {

    /**
     * Placement ids are the app's string resources dl_fa__*_placement_id, read by name.
     */
    static String placementId(Context context, String kind) {
        int id = context.getResources().getIdentifier("dl_fa__" + kind + "_placement_id", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    private Fa() {
    }
}
