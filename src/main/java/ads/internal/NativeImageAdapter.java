/*
 * Takes a snapshot of a remote NativeImageSource as a NativeImage at construction. The drawable,
 * URI, scale, width and height are each fetched once in their own try block. A RemoteException on
 * one value is logged and leaves that value at its fallback while the others still load. The
 * getters return only these cached values and make no further remote calls.
 */
package ads.internal;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import nativeads.NativeImage;

public final class NativeImageAdapter extends NativeImage {
    private final NativeImageSource source;
    private final Drawable drawable;
    private final Uri uri;
    private final double scale;
    private final int width;
    private final int height;

    /**
     * Fallbacks on failure are: drawable and uri null, scale 1.0, width and height -1. For
     * example, if only getWidth throws, getWidth() here returns -1 while the other four keep their
     * fetched values.
     */
    public NativeImageAdapter(NativeImageSource source) {
        this.source = source;

        Drawable result = null;
        try {
            IObjectWrapper wrapped = this.source.getDrawableWrapper();
            // A null wrapper leaves the drawable null; otherwise the unwrapped object is cast to
            // Drawable, and any other type would throw ClassCastException, which this catch does
            // not handle.
            if (wrapped != null) {
                result = (Drawable) ObjectWrapper.unwrap(wrapped);
            }
        } catch (RemoteException e) {
            AdLog.error(
                    "",
                    e);
        }
        this.drawable = result;

        Uri uri = null;
        try {
            uri = this.source.getUri();
        } catch (RemoteException e) {
            AdLog.error(
                    "",
                    e);
        }
        this.uri = uri;

        double scale = 1.0D;
        try {
            scale = this.source.getScale();
        } catch (RemoteException e) {
            AdLog.error(
                    "",
                    e);
        }
        this.scale = scale;

        int width = -1;
        try {
            width = this.source.getWidth();
        } catch (RemoteException e) {
            AdLog.error(
                    "",
                    e);
        }
        this.width = width;

        int height = -1;
        try {
            height = this.source.getHeight();
        } catch (RemoteException e) {
            AdLog.error(
                    "",
                    e);
        }
        this.height = height;
    }

    @Override
    public final Drawable getDrawable() {
        return drawable;
    }

    @Override
    public final double getScale() {
        return scale;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }
}
