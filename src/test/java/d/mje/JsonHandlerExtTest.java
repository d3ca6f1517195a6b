/*
 * Runs minimal-json's JsonParser on a JsonHandlerExt subclass that accepts only a flat object of
 * string values. Each callback calls super first and then declares with expecting which events may
 * come next. A matching document passes its strings through in order, and a number where a string
 * is expected throws.
 */
package d.mje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eclipsesource.json.JsonParser;

import org.junit.Test;

public class JsonHandlerExtTest {

    /** Expects one object whose values are strings, as a handler built on JsonHandlerExt does. */
    private static final class StringsHandler extends JsonHandlerExt<Object, Object> {
        private final StringBuilder values = new StringBuilder();

        StringsHandler() {
            // At the start only the opening of an object is accepted.
            super(Expectation.START_OBJECT);
        }

        @Override public Object startObject() {
            final Object object = super.startObject();
            // After the opening brace, and again after each value, either a member name or the
            // closing brace may follow.
            expecting(Expectation.START_OBJECT_NAME, Expectation.END_OBJECT);
            return object;
        }

        @Override public void startObjectValue(final Object object, final String name) {
            super.startObjectValue(object, name);
            // Each member value must be a string, so a number here is rejected.
            expecting(Expectation.START_STRING);
        }

        @Override public void endString(final String string) {
            super.endString(string);
            values.append(string);
            expecting(Expectation.END_OBJECT_VALUE);
        }

        @Override public void endObjectValue(final Object object, final String name) {
            super.endObjectValue(object, name);
            expecting(Expectation.START_OBJECT_NAME, Expectation.END_OBJECT);
        }
    }

    @Test
    public void expectedEventsReachTheParserAndOthersThrow() {
        final StringsHandler handler = new StringsHandler();
        new JsonParser(handler).parse("{\"a\":\"x\",\"b\":\"y\"}");
        // "xy" shows that both values arrived in document order.
        assertEquals("xy", handler.values.toString());

        try {
            new JsonParser(new StringsHandler()).parse("{\"a\":1}");
            fail("a number where a string is expected must throw");
        } catch (RuntimeException e) {
            // The message carries the set that was expected at that point, which here is
            // START_STRING alone.
            assertEquals("Expecting: 0x00010000", e.getMessage());
        }
    }
}
