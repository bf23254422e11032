package app.textfield;

import android.view.View;
import android.widget.TextView;

/**
 * A text field and the view shown for it.
 */
public final class TextFieldController {
  public final TextView textView;
  public final View view;

  public TextFieldController(TextView textView, View view) {
    this.textView = textView;
    this.view = view;
  }
}
