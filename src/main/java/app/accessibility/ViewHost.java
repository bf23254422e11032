package app.accessibility;

/**
 * What a TouchExplorationListener is built for: a holder of a text field's controller.
 */
public interface ViewHost {
}
