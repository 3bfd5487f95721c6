// Stand-in for Google Play services (needs the Play services app): only the members the app calls.
package com.google.android.gms.maps.model;

public final class Circle {
    private final String id;
    private final CircleOptions options;

    public Circle(String id, CircleOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }
}
