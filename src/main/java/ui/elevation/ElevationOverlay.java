package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import g6.b_2;

public class ElevationOverlay {

    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;
    private final boolean enabled;

    public ElevationOverlay(Context context) {
        this.enabled = q6.b_2.b(context, b_2.elevationOverlayEnabled, false);
        this.overlayColor = j6.a_2.b(context, b_2.elevationOverlayColor, 0);
        this.surfaceColor = j6.a_2.b(context, b_2.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isSurfaceColor(int color) {
        return s0.a_2.h(color, 255) == this.surfaceColor;
    }

    // Overlay alpha grows logarithmically with the elevation in dp, capped at 1
    public float calculateOverlayAlpha(float elevation) {
        if (this.displayDensity <= 0.0F || elevation <= 0.0F)
            return 0.0F;
        elevation = (float) Math.log1p((elevation / this.displayDensity));
        return Math.min((elevation * 4.5F + 2.0F) / 100.0F, 1.0F);
    }

    public int blendOverlay(int color, float elevation) {
        elevation = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(color);
        color = s0.a_2.h(j6.a_2.g(s0.a_2.h(color, 255), this.overlayColor, elevation), alpha);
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
