/*
 * Listens for touch-exploration changes on a text field whose TextView takes no input (TYPE_NULL).
 * While exploration is on, it hides the controller's view from accessibility services, and it
 * exposes the view again when exploration is off. Equality and hash code follow the holder only,
 * so two listeners built on the same holder count as the same listener when added to or removed
 * from the AccessibilityManager.
 */
package app.accessibility;

import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.textfield.ControllerHolder;
import app.textfield.TextFieldController;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

  public final ViewHost holder;

  public TouchExplorationListener(ViewHost holder) {
    this.holder = holder;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TouchExplorationListener)) return false;

    TouchExplorationListener that = (TouchExplorationListener) o;

    return holder.equals(that.holder);
  }

  @Override
  public int hashCode() {
    return holder.hashCode();
  }

  @Override
  public void onTouchExplorationStateChanged(boolean enabled) {
    // The holder must also be a ControllerHolder whose controller is a TextFieldController, or
    // these casts throw ClassCastException.
    TextFieldController controller = (TextFieldController) ((ControllerHolder) holder).controller;
    TextView textView = controller.textView;
    if (textView != null
      && textView.getInputType() == InputType.TYPE_NULL) {
      ViewCompat.setImportantForAccessibility(controller.view,
        enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
  }
}
