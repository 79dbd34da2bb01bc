// Stand-in for Play services ads' NativeAd.Image (com.google.android.gms:play-services-ads, not served).
package nativeads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeImage {
    public abstract Drawable getDrawable();

    public abstract double getScale();

    public abstract Uri getUri();

    public abstract int getWidth();

    public abstract int getHeight();
}
