package app.accessibility;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Holds the node on which an ActionClickableSpan performs its action.
 */
public final class NodeProviderHolder {
  public final AccessibilityNodeInfoCompat provider;

  public NodeProviderHolder(AccessibilityNodeInfoCompat provider) {
    this.provider = provider;
  }
}
