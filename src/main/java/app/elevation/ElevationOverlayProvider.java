/*
 * Reads the elevation overlay theme attributes and the display density once, at construction, and
 * uses them to tint surface-coloured backgrounds by elevation. compositeElevationColor changes a
 * colour only when overlays are enabled and the colour's opaque form equals colorSurface. It
 * layers the overlay colour on at an alpha that grows logarithmically with elevation divided by
 * density, composites the accent colour at a fixed alpha, and restores the input's alpha.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import com.ni.trions.R;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;

import app.theme.ThemeAttributes;

/**
 * A class that is responsible for providing overlay colors with opacity that simulates surface
 * tint.
 */
public final class ElevationOverlayProvider {
  public static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005);

  public final boolean overlayEnabled;
  public final int overlayColor;
  public final int accentColor;
  public final int surfaceColor;
  public final float displayDensity;

  public ElevationOverlayProvider(Context context) {
    overlayEnabled = ThemeAttributes.getBoolean(context, R.attr.elevationOverlayEnabled, false);
    overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
    surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    displayDensity = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Blends the overlay (and accent) color into {@code originalColor} when it is the opaque surface
   * color; other colors are returned unchanged.
   */
  public final int compositeElevationColor(int originalColor, float elevation) {
    if (overlayEnabled && ColorUtils.setAlphaComponent(originalColor, 255) == surfaceColor) {
      float overlayAlpha;
      // Zero or negative density or elevation gives no overlay. For example, elevation 8 at
      // density 2 gives log1p(4) ≈ 1.609; × 4.5 + 2 ≈ 9.24, so alpha ≈ 0.092, capped at 1.
      if (!(displayDensity <= 0.0F) && !(elevation <= 0.0F)) {
        overlayAlpha = Math.min(((float) Math.log1p(elevation / displayDensity) * 4.5F + 2.0F) / 100.0F, 1.0F);
      } else {
        overlayAlpha = 0.0F;
      }
      // The original alpha is saved and the colour is made opaque for blending, so a translucent
      // surface stays translucent after tinting.
      int alpha = Color.alpha(originalColor);
      int color = MaterialColors.layer(ColorUtils.setAlphaComponent(originalColor, 255), overlayColor, overlayAlpha);
      if (overlayAlpha > 0.0F) {
        // The accent is applied only when the overlay has an effect and an accent colour is set; a
        // lookup result of 0 counts as no accent.
        if (accentColor != 0) {
          color = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accentColor, OVERLAY_ACCENT_COLOR_ALPHA), color);
        }
      }
      originalColor = ColorUtils.setAlphaComponent(color, alpha);
    }
    return originalColor;
  }
}
