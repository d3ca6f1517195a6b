/*
 * Checks Sku's developer payload: a generated one verifies, while one with its first character
 * changed, a digit appended, its ':' removed, or an empty string is refused.
 */
package app.kit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkuTest {

	@Test
	public void generatedPayloadsVerifyAlteredOnesAndOnesWithoutSeparatorDoNot() {
		Sku sku = Sku.REMOVE_ADS_FOREVER;
		String payload = sku.generateDeveloperPayload();
		assertTrue(sku.verifyDeveloperPayload(payload));
		// Picks "2" or "1" so the first character always differs from the generated one.
		assertFalse(sku.verifyDeveloperPayload((payload.charAt(0) == '1' ? "2" : "1") + payload.substring(1)));
		assertFalse(sku.verifyDeveloperPayload(payload + "0"));
		assertFalse(sku.verifyDeveloperPayload(payload.replace(":", "")));
		assertFalse(sku.verifyDeveloperPayload(""));
	}
}
