/*
 * Checks the equality, hashing and printed form of Event and Encoding, and that an Event rejects a
 * null payload.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EventTest {

    @Test
    public void eventsCompareByPayloadAndPrintTheirFields() {
        Event<String> event = new Event<>("x");
        assertEquals(event, new Event<>("x"));
        assertEquals(event.hashCode(), new Event<>("x").hashCode());
        assertNotEquals(event, new Event<>("y"));
        // An event built from a payload alone prints a null code and DEFAULT priority.
        assertEquals("Event{code=null, payload=x, priority=DEFAULT}", event.toString());
        try {
            new Event<>(null);
            fail();
        } catch (NullPointerException e) {
            // The exception carries the message "Null payload".
            assertEquals("Null payload", e.getMessage());
        }
    }

    @Test
    public void encodingsCompareByName() {
        assertEquals(new Encoding("json"), new Encoding("json"));
        assertNotEquals(new Encoding("json"), new Encoding("proto"));
        // The name is printed in quotes.
        assertEquals("Encoding{name=\"json\"}", new Encoding("json").toString());
    }
}
