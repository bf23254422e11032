/*
 * Tests ContentCommitInputConnection, which wraps another InputConnection. A committed content
 * item first goes to the view's receive-content listener as a ContentInfoCompat. Only when the
 * view does not take it is the wrapped connection's commitContent called. One test traces the
 * fields the listener gets, and the other traces the fallback, using a flag array that the wrapped
 * connection sets.
 */
package m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.listener.ListenerDispatcher;

@RunWith(RobolectricTestRunner.class)
public class ContentCommitTest {

    private final View view = new View(RuntimeEnvironment.getApplication());
    /**
     * Set by the wrapped connection, so a test can tell whether the commit reached it.
     */
    private final boolean[] fellBack = new boolean[1];
    private final ContentCommitInputConnection connection = new ContentCommitInputConnection(new BaseInputConnection(view, false) {
        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            fellBack[0] = true;
            // This false is what commitContent must return in the fallback case.
            return false;
        }
    }, new ListenerDispatcher(0, view));
    private final InputContentInfo info = new InputContentInfo(Uri.parse("content://trions/image"),
            new ClipDescription("image", new String[]{"image/png"}), Uri.parse("http://127.0.0.1:8765/photo.png"));

    @Test
    public void commitReachesTheViewWithTheContentInfoInTheExtras() {
        ContentInfoCompat[] received = new ContentInfoCompat[1];
        ViewCompat.setOnReceiveContentListener(view, new String[]{"image/*"}, (v, payload) -> {
            received[0] = payload;
            // Null tells ViewCompat that the whole payload was consumed, so the commit counts as
            // handled.
            return null;
        });
        // Flag 1 is INPUT_CONTENT_GRANT_READ_URI_PERMISSION; with it, the InputContentInfo must
        // ride along in the extras.
        assertTrue(connection.commitContent(info, 1, null));
        assertFalse(fellBack[0]);
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, received[0].getSource());
        assertEquals(Uri.parse("content://trions/image"), received[0].getClip().getItemAt(0).getUri());
        assertEquals(Uri.parse("http://127.0.0.1:8765/photo.png"), received[0].getLinkUri());
        assertNotNull(received[0].getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // Without the permission flag the caller's extras go through as they are.
        assertTrue(connection.commitContent(info, 0, null));
        assertNull(received[0].getExtras());
    }

    @Test
    public void fallsBackToTheWrappedConnectionWhenTheViewDoesNotTakeIt() {
        // JUnit builds a fresh view for each test, so no listener is set here and the wrapped
        // connection is used.
        assertFalse(connection.commitContent(info, 0, null));
        assertTrue(fellBack[0]);
    }
}
