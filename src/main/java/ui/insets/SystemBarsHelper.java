package ui.insets;

import android.view.WindowInsetsController;

public final class SystemBarsHelper {

    /**
     * The mask limits the change to the light-navigation flag and leaves other appearance flags as
     * they are.
     */
    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Clear the light appearance of the navigation bars
        windowInsetsController.setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }
}
