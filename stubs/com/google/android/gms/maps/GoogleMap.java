// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap): the real map needs the Play services host and
// Google's servers. This one keeps its markers, circles, camera, map type, style and padding, and draws them on a plain view
// (Web Mercator projection around the camera target); a tap on a marker goes to the marker click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a flat background and grid in place of map tiles for every map type, MAP_TYPE_NONE
 * included, unlike the real map; satellite and hybrid share one colour, and any non-null style
 * only switches to a dark palette, while setMapStyle returns true even where the real one returns
 * false for a style it cannot parse. A marker without an icon is a red dot rather than the default
 * pin. A tap only calls the marker listener and ignores its result, so no camera move or info
 * window follows as in the real map; pan gestures and zoom controls do nothing.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, BitmapDescriptor> icons = new IdentityHashMap<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                    tapAt(event.getX(), event.getY());
                }
                return true;
            }
        };
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        icons.put(marker, options.getIcon());
        view.invalidate();
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public final void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /** Moves at once: the plain map has no animation. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public final boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        view.invalidate();
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    /** Screen point of a position: world pixels (256 per tile at zoom 0, in dp) around the centre of the padded area. */
    private PointF toScreen(LatLng p) {
        double scale = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        float cx = (padding[0] + view.getWidth() - padding[2]) / 2f;
        float cy = (padding[1] + view.getHeight() - padding[3]) / 2f;
        return new PointF((float) (cx + (worldX(p) - worldX(target)) * scale),
                (float) (cy + (worldY(p) - worldY(target)) * scale));
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private void drawMap(Canvas canvas) {
        boolean dark = style != null;
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID ? Color.rgb(46, 59, 46)
                : dark ? Color.rgb(36, 47, 62) : Color.rgb(232, 228, 216));
        paint.setColor(dark ? Color.rgb(56, 65, 78) : Color.rgb(200, 196, 184));
        paint.setStrokeWidth(2);
        int step = Math.max(1, view.getWidth() / 6);
        for (int i = step; i < Math.max(view.getWidth(), view.getHeight()); i += step) {
            canvas.drawLine(i, 0, i, view.getHeight(), paint);
            canvas.drawLine(0, i, view.getWidth(), i, paint);
        }
        float density = view.getResources().getDisplayMetrics().density;
        for (Circle c : circles) {
            PointF p = toScreen(c.getCenter());
            double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(c.getCenter().latitude)) / Math.pow(2, zoom) / density;
            float r = (float) (c.getRadius() / metresPerPx);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(p.x, p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.getStrokeWidth());
            paint.setColor(c.getStrokeColor());
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        icons.keySet().retainAll(markers);
        for (Marker m : markers) {
            PointF p = toScreen(m.getPosition());
            paint.setAlpha(Math.round(255 * m.getAlpha()));
            BitmapDescriptor icon = icons.get(m);
            Bitmap bitmap = icon != null ? icon.getBitmap() : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), paint);
            } else {
                paint.setColor(Color.argb(paint.getAlpha(), 219, 68, 55));
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
            }
        }
    }

    private void tapAt(float x, float y) {
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            PointF p = toScreen(m.getPosition());
            if (Math.abs(p.x - x) <= reach && y <= p.y + reach / 2 && y >= p.y - 2 * reach) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
    }
}
