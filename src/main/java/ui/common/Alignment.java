/*
 * Maps each horizontal alignment to a Gravity flag and to a View text-alignment constant. Gravity
 * uses the layout-direction-aware START and END on API 17 and later, and absolute LEFT and RIGHT
 * below that.
 */
package ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

public enum Alignment {
    START,
    CENTER,
    END;

    /**
     * Evaluated once, when the enum class loads.
     */
    private static final boolean relativeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    @SuppressLint("RtlHardcoded")
    public int getGravity() {
        switch(this) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case END:
                return relativeSupported ? Gravity.END : Gravity.RIGHT;
            case START:
                return relativeSupported ? Gravity.START : Gravity.LEFT;
        }
        // Not reached for the three constants, but required because the compiler does not treat a
        // switch over an enum as exhaustive.
        throw(new IllegalStateException("Invalid gravity constant"));
    }

    /**
     * The text-alignment constants exist only from API 17, so callers must check the API level
     * first. START falls through to the default branch.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public int getTextAlignment() {
        switch(this) {
            case CENTER:
                return View.TEXT_ALIGNMENT_CENTER;
            case END:
                return View.TEXT_ALIGNMENT_VIEW_END;
            default:
                return View.TEXT_ALIGNMENT_VIEW_START;
        }
    }
}
