/*
 * Replacement for the maker's geometry library (com.mapinfo.midev.geometry), written from the project's callers:
 * an axis-aligned rectangle.
 */
package com.mapinfo.midev.geometry;

public class Envelope {

    private final DirectPosition lowerLeft;
    private final DirectPosition upperRight;
    private final SpatialInfo spatialInfo;

    public Envelope(DirectPosition lowerLeft, DirectPosition upperRight, SpatialInfo spatialInfo) {
        this.lowerLeft = lowerLeft;
        this.upperRight = upperRight;
        this.spatialInfo = spatialInfo;
    }

    /** Whether the position, given in the envelope's coordinate system, lies inside or on its edge. */
    public boolean contains(DirectPosition position) {
        return position.getX() >= lowerLeft.getX() && position.getX() <= upperRight.getX()
                && position.getY() >= lowerLeft.getY() && position.getY() <= upperRight.getY();
    }

    public SpatialInfo getSpatialInfo() {
        return spatialInfo;
    }
}
