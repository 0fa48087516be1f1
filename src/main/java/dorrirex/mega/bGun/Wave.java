/*
 * Tracks one bullet's wave. The constructor fixes speed, damage, bearing, distance and maximum
 * escape angle from the fire power and the two positions, and setBins sizes the bins. getBin maps
 * a point to a bin, and getFireAngle turns the best bin back into an angle. update advances the
 * wave once per call until it breaks. data and information carry whatever the learners attach to
 * the wave.
 */
package dorrirex.mega.bGun;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;

import robocode.Rules;
import robocode.util.Utils;

/**
 * A bullet's circle growing from where it was fired. Its bins split the escape angle: the middle
 * one lies on absBearing and the end ones at ±maxEscapeAngle along lateralDirection.
 */
public class Wave {
    public boolean real;
    public final Point2D.Double fireLocation;
    public final double absBearing, maxEscapeAngle, waveVelocity, waveDamage, distance;
    public final int lateralDirection;
    /**
     * Radians a bin; setBins sets it from the number of bins.
     */
    public double binWidth;
    public double distanceTraveled = 0.0;
    public double[] data, bins;
    public ArrayList<Object> information;

    public Wave(double firePower, Point2D.Double fireLocation, Point2D.Double targetLocation, int lateralDirection, boolean real) {
        this.fireLocation = fireLocation;
        this.lateralDirection = lateralDirection;
        this.real = real;
        waveVelocity = Rules.getBulletSpeed(firePower);
        waveDamage = Rules.getBulletDamage(firePower);
        absBearing = GunUtils.absoluteBearing(fireLocation, targetLocation);
        distance = fireLocation.distance(targetLocation);
        maxEscapeAngle = GunUtils.calculateMEA(waveVelocity);
    }

    public void setData(double[] data) { this.data = data; }

    public void setBins(double[] bins) {
        this.bins = bins;
        // getBin and getFireAngle read bins and binWidth, so setBins must come first. With 75 bins
        // the half-span is 37 bins, so binWidth is maxEscapeAngle/37, and the odd length puts bin
        // 37 exactly on absBearing.
        binWidth = maxEscapeAngle / ((bins.length - 1) / 2.0);
    }

    public void setInformation(ArrayList<Object> information) { this.information = information; }

    public int getBin(Point2D.Double point) {
        double offset = Utils.normalRelativeAngle(GunUtils.absoluteBearing(fireLocation, point) - absBearing);
        // Scaling by lateralDirection keeps the high bins on the side the target was moving. The
        // result is clamped to the ends, then rounded. For example, an offset of maxEscapeAngle
        // gives 37 + 37 = 74.
        return (int) Math.round(GunUtils.limit(0.0, (bins.length - 1) / 2.0 + offset * lateralDirection / binWidth, bins.length - 1));
    }

    /**
     * The absolute angle of the bin in minBin..maxBin whose robot-wide window scores highest.
     */
    public double getFireAngle(int minBin, int maxBin) {
        double[] window = Arrays.copyOfRange(GunUtils.getWindowBins(bins, distance, binWidth), minBin, maxBin + 1);
        // The copy starts at index 0, so minBin is added back to get an index into the full bins.
        int bin = minBin + GunUtils.getMostVisitedBin(window);
        // This reverses getBin, including its sign flip for lateralDirection.
        return absBearing + (bin - (bins.length - 1) / 2.0) * binWidth * lateralDirection;
    }

    /**
     * Moves the wave on one scan; true once it has passed the enemy's centre.
     */
    public boolean update(Point2D.Double enemyLocation) {
        // Growth is one waveVelocity per call, so the wave's radius stays true only if update runs
        // once per tick.
        distanceTraveled += waveVelocity;
        // Compares against the enemy's current distance, not the distance at firing.
        return distanceTraveled > fireLocation.distance(enemyLocation);
    }
}
