/*
 * Checks the AdProvider cycle. currentOrNext with false returns the current provider without
 * moving. With true it advances, wrapping from FACEBOOK back to ADMOB. makeNativeAdLayoutMap calls
 * its factory once per provider, ADMOB then FACEBOOK, and ADMOB is still current afterwards.
 */
package app.ads;

import static app.ads.AdProvider.ADMOB;
import static app.ads.AdProvider.FACEBOOK;
import static org.junit.Assert.assertEquals;

import d.ads.Layout;
import d.ju.RoCycleIter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdProviderTest {

    @Test
    public void providersCycleAndForEachSeesEachOnce() {
        final RoCycleIter<AdProvider> all = AdProvider.all();
        assertEquals(ADMOB, AdProvider.currentOrNext(all, false));
        assertEquals(ADMOB, AdProvider.currentOrNext(all, false));
        assertEquals(FACEBOOK, AdProvider.currentOrNext(all, true));
        assertEquals(ADMOB, AdProvider.currentOrNext(all, true));

        final List<AdProvider> seen = new ArrayList<>();
        AdProvider.makeNativeAdLayoutMap(all, p -> {
            seen.add(p);
            return new Layout(1, null);
        });
        assertEquals(Arrays.asList(ADMOB, FACEBOOK), seen);
        assertEquals(ADMOB, AdProvider.currentOrNext(all, false));
    }
}
