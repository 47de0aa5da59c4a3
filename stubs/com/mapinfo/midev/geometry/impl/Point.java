/*
 * Replacement for the maker's geometry library (com.mapinfo.midev.geometry.impl), written from the project's callers.
 * Reprojection is handed on to proj4j.
 */
package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.geometry.SpatialInfo;

import java.util.Objects;

import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class Point implements IPoint {

    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

    private final SpatialInfo spatialInfo;
    private final DirectPosition position;

    public Point(SpatialInfo spatialInfo, DirectPosition position) {
        this.spatialInfo = spatialInfo;
        this.position = position;
    }

    @Override
    public DirectPosition getDirectPosition() {
        return position;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return spatialInfo;
    }

    @Override
    public CoordSys getCoordSys() {
        return spatialInfo == null ? null : spatialInfo.getCoordSys();
    }

    @Override
    public IPoint getCopy(CoordSys target) {
        if (target.equals(getCoordSys())) {
            return new Point(spatialInfo, position);
        }
        ProjCoordinate out = new ProjCoordinate();
        TRANSFORMS.createTransform(getCoordSys().getCrs(), target.getCrs())
                .transform(new ProjCoordinate(position.getX(), position.getY()), out);
        return new Point(new SpatialInfo(target), new DirectPosition(out.x, out.y));
    }

    @Override
    public double getX() {
        return position.getX();
    }

    @Override
    public double getY() {
        return position.getY();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && position.equals(((Point) o).position)
                && Objects.equals(getCoordSys(), ((Point) o).getCoordSys());
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, getCoordSys());
    }

    @Override
    public String toString() {
        return "POINT(" + position + ") " + getCoordSys();
    }
}
