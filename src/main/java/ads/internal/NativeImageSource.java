/*
 * Declares the remote image description that NativeImageAdapter reads: a wrapped drawable, a URI,
 * a scale, a width and a height, each fetched by a call that can throw RemoteException.
 */
package ads.internal;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface NativeImageSource
extends IInterface {
    IObjectWrapper getDrawableWrapper() throws RemoteException;

    int getHeight() throws RemoteException;

    double getScale() throws RemoteException;

    Uri getUri() throws RemoteException;

    int getWidth() throws RemoteException;
}
