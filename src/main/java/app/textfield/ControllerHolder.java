package app.textfield;

import app.accessibility.ViewHost;

/**
 * Holds a text field's controller for its touch-exploration listener.
 */
public final class ControllerHolder implements ViewHost {
  public final Object controller;

  public ControllerHolder(Object controller) {
    this.controller = controller;
  }
}
