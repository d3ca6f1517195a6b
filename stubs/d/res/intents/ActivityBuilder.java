// A small replacement for the outside library d.res, written from its callers.
package d.res.intents;

import android.content.Context;
import android.content.Intent;

/**
 * Base of builders of intents that start an activity.
 */
public class ActivityBuilder {

    private final Intent intent;

    /**
     * @param intent the intent being built; it already names its activity.
     */
    public ActivityBuilder(Context context, Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public Intent build() {
        return intent;
    }
}
