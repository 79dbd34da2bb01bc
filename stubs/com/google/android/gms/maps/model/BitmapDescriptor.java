// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor): holds the marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read by the GoogleMap stand-in to draw the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
