// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker): a marker kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> owner;
    private final View mapView;
    private float alpha = 1f;

    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.position = options.getPosition();
        this.owner = owner;
        this.mapView = mapView;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        mapView.invalidate();
    }

    public float getAlpha() {
        return alpha;
    }

    public LatLng getPosition() {
        return position;
    }
}
