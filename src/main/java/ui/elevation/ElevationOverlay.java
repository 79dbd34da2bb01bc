/*
 * Tints surface-coloured backgrounds according to elevation. The enabled flag, overlay colour,
 * surface colour and display density are read from the theme once, at construction. Only colours
 * equal to the surface colour, ignoring alpha, are blended, and their original alpha is kept.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.melterex.crookcatches.R;

public class ElevationOverlay {

    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;
    private final boolean enabled;

    public ElevationOverlay(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor;
    }

    // Overlay alpha grows logarithmically with the elevation in dp, capped at 1
    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative elevation, or an unknown density, means no overlay.
        if (this.displayDensity <= 0.0F || elevation <= 0.0F)
            return 0.0F;
        // E.g. 8 px at density 2 is 4 dp, and log1p(4) ≈ 1.609, giving (1.609 × 4.5 + 2) / 100 ≈
        // 0.092 as the alpha.
        elevation = (float) Math.log1p((elevation / this.displayDensity));
        return Math.min((elevation * 4.5F + 2.0F) / 100.0F, 1.0F);
    }

    public int blendOverlay(int color, float elevation) {
        elevation = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(color);
        // Blending runs on the opaque colour, then the caller's alpha is put back.
        color = ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.overlayColor, elevation), alpha);
        return color;
    }

    public int applyOverlay(int color, float elevation) {
        if (this.enabled && isSurfaceColor(color))
            color = blendOverlay(color, elevation);
        return color;
    }

    public int getSurfaceOverlayColor(float elevation) {
        return applyOverlay(this.surfaceColor, elevation);
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
