/*
 * Builds an ElevationOverlayProvider from a context themed with MaterialComponents. It checks that
 * compositeElevationColor tints the theme's surface colour at non-zero elevation and keeps that
 * colour's alpha.
 */
package app.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayProviderTest {

    @Test
    public void tintsOnlyTheElevatedSurfaceColour() {
        ElevationOverlayProvider provider = new ElevationOverlayProvider(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents));
        assertTrue(provider.overlayEnabled);
        int surface = provider.surfaceColor;
        int tinted = provider.compositeElevationColor(surface, 8f);
        assertNotEquals(surface, tinted);
        // The surface's own alpha is kept, the overlay lightens the dark surface.
        assertEquals(0x80, provider.compositeElevationColor(surface & 0x80FFFFFF, 8f) >>> 24);
        // Compares the blue channel in the low byte.
        assertTrue((tinted & 0xFF) > (surface & 0xFF));
        // Zero elevation returns the surface colour unchanged.
        assertEquals(surface, provider.compositeElevationColor(surface, 0f));
        // A colour other than the surface colour passes through untinted.
        assertEquals(0xFF123456, provider.compositeElevationColor(0xFF123456, 8f));
    }
}
