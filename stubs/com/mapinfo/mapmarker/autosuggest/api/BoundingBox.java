/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: a search box in the client's coordinate system. */
package com.mapinfo.mapmarker.autosuggest.api;

public class BoundingBox {

    private final double xmin;
    private final double ymin;
    private final double xmax;
    private final double ymax;

    public BoundingBox(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }
}
