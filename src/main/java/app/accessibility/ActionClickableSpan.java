package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * ClickableSpan whose only purpose is to perform an accessibility action when it is "clicked".
 */
public final class ActionClickableSpan extends ClickableSpan {

  public final NodeProviderHolder provider;
  public final int spanId;
  public final int actionId;

  /**
   * Create a new ClickableSpan.
   *
   * @param spanRangeId The ID of the span, passed along with the action.
   * @param provider Holds the node on which the action is performed.
   * @param actionId The action ID that should be performed when this span
   * is clicked.
   */
  public ActionClickableSpan(int spanRangeId, NodeProviderHolder provider, int actionId) {
    this.spanId = spanRangeId;
    this.provider = provider;
    this.actionId = actionId;
  }

  /**
   * The clicked view is ignored. A fresh Bundle carries spanId under this key so the action
   * handler can tell which span of the node was clicked.
   */
  @Override
  public void onClick(View v) {
    Bundle args = new Bundle();
    args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
    provider.provider.performAction(actionId, args);
  }
}
