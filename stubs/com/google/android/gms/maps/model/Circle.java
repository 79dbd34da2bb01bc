// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Circle): a circle kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final List<Circle> owner;
    private final View mapView;
    private int fillColor;
    private int strokeColor;

    public Circle(CircleOptions options, List<Circle> owner, View mapView) {
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        this.owner = owner;
        this.mapView = mapView;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        mapView.invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        mapView.invalidate();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
