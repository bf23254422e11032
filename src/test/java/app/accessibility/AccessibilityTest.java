/*
 * Robolectric tests of two accessibility helpers: a clickable span that forwards its click as a
 * node action, and a touch-exploration listener that hides a companion view from accessibility.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.textfield.ControllerHolder;
import app.textfield.TextFieldController;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    @Test
    public void spanClickPerformsItsActionWithTheSpanId() {
        Bundle[] performed = new Bundle[1];
        int[] action = new int[1];
        // The subclass records the action id and arguments instead of acting, so the test can read
        // what the span passed.
        AccessibilityNodeInfoCompat node = new AccessibilityNodeInfoCompat(AccessibilityNodeInfo.obtain()) {
            @Override
            public boolean performAction(int actionId, Bundle arguments) {
                action[0] = actionId;
                performed[0] = arguments;
                return true;
            }
        };
        // Expected: the third constructor argument, 42, arrives as the action id, and the first,
        // 7, as the span id extra.
        new ActionClickableSpan(7, new NodeProviderHolder(node), 42).onClick(null);
        assertEquals(42, action[0]);
        assertEquals(7, performed[0].getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }

    @Test
    public void touchExplorationHidesOnlyAnInputTypeZeroField() {
        TextView field = new TextView(RuntimeEnvironment.getApplication());
        View shown = new View(RuntimeEnvironment.getApplication());
        // Input type 0 is TYPE_NULL, a field without a keyboard; only then should turning touch
        // exploration on hide the other view, and turning it off show it again.
        field.setInputType(0);
        TouchExplorationListener listener = new TouchExplorationListener(new ControllerHolder(new TextFieldController(field, shown)));
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, shown.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, shown.getImportantForAccessibility());
        // With input type 1 the same event must leave the view important for accessibility.
        field.setInputType(1);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, shown.getImportantForAccessibility());
    }
}
