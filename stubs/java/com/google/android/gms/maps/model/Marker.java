// Stand-in for Google Maps' Marker: a marker kept in its GoogleMap's list; it is drawn nowhere.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final boolean draggable;

    public Marker(GoogleMap map, MarkerOptions options) {
        // MarkerOptions' icon is not kept, so this stub's marker has no icon; Google Maps draws
        // the marker with it.
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        map.getMarkers().remove(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
