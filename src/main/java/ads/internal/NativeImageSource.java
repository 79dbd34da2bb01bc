package ads.internal;

import android.net.Uri;
import android.os.IInterface;

import wrappers.IWrappedObject;

/**
 * Binder interface for one native image's drawable, URI, scale and size.
 */
public interface NativeImageSource
extends IInterface {
    IWrappedObject getDrawableWrapper();

    int getHeight();

    double getScale();

    Uri getUri();

    int getWidth();
}
