/*
 * Steps a target 8 units per tick at right angles to the line from the fire location while the
 * bullet's travelled distance is still short of the target's current distance. Each step's heading
 * is turned by smooth until it clears the walls. calculateEscapeAngle fills the two slots that
 * getEscapePosition reads. MarlinFins also calls smooth to steer its own orbit.
 */
package dorrirex.mega.bGun.precise;

import dorrirex.mega.bGun.GunUtils;

import java.awt.geom.Point2D;

/**
 * Finds where a target driving at full speed around a fire location, either way, can be when a
 * bullet from there reaches it, sliding along the walls instead of leaving the field.
 */
public class WallSmoothingMEACalculator {
    public static final double WALL_MARGIN = 18.0;
    final double battleFieldWidth, battleFieldHeight;
    /**
     * Radians turned at a time while the way ahead is blocked.
     */
    final double smoothingStep;
    /**
     * Slot 0 holds direction -1 and slot 1 holds direction 1; both start at (0, 0).
     */
    final Point2D.Double[] escapePositions = {new Point2D.Double(), new Point2D.Double()};

    public WallSmoothingMEACalculator(double battleFieldWidth, double battleFieldHeight, double smoothingStep) {
        this.battleFieldWidth = battleFieldWidth;
        this.battleFieldHeight = battleFieldHeight;
        this.smoothingStep = smoothingStep;
    }

    /**
     * Works out both escape positions; a bullet of bulletSpeedLeft chases the target going -1, one
     * of bulletSpeedRight the target going 1.
     */
    public void calculateEscapeAngle(Point2D.Double targetLocation, Point2D.Double fireLocation, double bulletSpeedLeft, double bulletSpeedRight) {
        escapePositions[0] = escape(targetLocation, fireLocation, bulletSpeedLeft, -1);
        escapePositions[1] = escape(targetLocation, fireLocation, bulletSpeedRight, 1);
    }

    Point2D.Double escape(Point2D.Double position, Point2D.Double fireLocation, double bulletSpeed, int direction) {
        // Ends since a bullet (11 or faster) outruns the target (8).
        for (double bulletDistance = 0.0; bulletDistance < fireLocation.distance(position); bulletDistance+= bulletSpeed) {
            // The bearing plus direction·π/2 is perpendicular to the fire line, so -1 and 1 head
            // opposite ways.
            double angle = smooth(position, GunUtils.absoluteBearing(fireLocation, position) + direction * Math.PI / 2.0, direction, 8.0);
            position = GunUtils.project(position, angle, 8.0);
        }
        return position;
    }

    /**
     * Turns angle towards the orbit's centre until a stick of that length ahead of position stays
     * WALL_MARGIN from the walls, at most one full turn.
     */
    public double smooth(Point2D.Double position, double angle, int direction, double stick) {
        // At a step of 0.05 the bound allows 126 tries. If no heading clears, the angle after the
        // last turn is returned.
        for (int i = 0; i < 2.0 * Math.PI / smoothingStep; i++) {
            Point2D.Double end = GunUtils.project(position, angle, stick);
            if (GunUtils.distanceToWall(end.x, end.y, battleFieldWidth, battleFieldHeight) >= WALL_MARGIN) { break; }
            angle+= direction * smoothingStep;
        }
        return angle;
    }

    /**
     * The position for direction -1 or 1; the field's corner until the first calculation.
     */
    public Point2D.Double getEscapePosition(int direction) { return escapePositions[(direction + 1) / 2]; }
}
