/*
 * Static geometry and bin helpers for aiming. Angles follow the game's convention of 0 pointing
 * up, with sin giving x and cos giving y, so absoluteBearing and project are inverses. The bin
 * helpers pick, normalize or widen arrays of guess-factor scores.
 */
package dorrirex.mega.bGun;

import java.awt.geom.Point2D;

public class GunUtils {
    public static double absoluteBearing(Point2D.Double source, Point2D.Double target) {
        return Math.atan2(target.x - source.x, target.y - source.y);
    }

    public static Point2D.Double project(Point2D.Double source, double angle, double distance) {
        return new Point2D.Double(source.x + Math.sin(angle) * distance, source.y + Math.cos(angle) * distance);
    }

    /**
     * Smallest gap to any of the four walls, e.g. (100, 500) on an 800×600 field gives 100.
     */
    public static double distanceToWall(double x, double y, double battleFieldWidth, double battleFieldHeight) {
        return Math.min(Math.min(x, battleFieldWidth - x), Math.min(y, battleFieldHeight - y));
    }

    public static double limit(double min, double value, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int getMostVisitedBin(double[] bins) {
        // Starts at the centre bin, so a flat array returns the middle index; on ties the centre
        // wins if it is a maximum, otherwise the first maximum found.
        int bestIndex = bins.length / 2;
        for (int i = 0; i < bins.length; i++) { if (bins[i] > bins[bestIndex]) { bestIndex = i; } }
        return bestIndex;
    }

    public static double[] normalizeBinValues(double[] bins) {
        int bestIndex = 0;
        int worstIndex = 0;
        for (int i = 1; i < bins.length; i++) {
            double v = bins[i];
            if (v > bins[bestIndex]) { bestIndex = i; }
            if (v < bins[worstIndex]) { worstIndex = i; }
        }
        double max = bins[bestIndex];
        double min = bins[worstIndex];
        // A flat array yields all zeros instead of dividing by zero; otherwise values map linearly
        // onto 0..1, e.g. {2, 4, 6} becomes {0, 0.5, 1}.
        if (max == min) { return new double[bins.length]; }
        max -= min;
        double[] normalizedBins = new double[bins.length];
        for (int i = 0; i < normalizedBins.length; i++) { normalizedBins[i] = (bins[i] - min) / max; }
        return normalizedBins;
    }

    /**
     * Softmax done in place: the caller's array is overwritten and returned, e.g. {0, 0} becomes
     * {0.5, 0.5}.
     */
    public static double[] normalizeBinValuesExp(double[] bins) {
        double sum = 0.0;
        for (int i = 0; i < bins.length; i++) { sum+= (bins[i] = Math.exp(bins[i])); }
        for (int i = 0; i < bins.length; i++) { bins[i]/= sum; }
        return bins;
    }

    public static double[] getWindowBins(double[] bins, double distanceToRobot, double binWidth) {
        // 18/(distance−18) is an angular width in radians, e.g. distance 118 gives 0.18; dividing
        // by binWidth turns it into a bin count for getWindowDanger.
        double angularBotWidth = 18.0 / (distanceToRobot  - 18.0);
        double binBotWidth = angularBotWidth / binWidth;
        double[] windowBins = new double[bins.length];
        for (int i = 0; i < bins.length; i++) { windowBins[i] = getWindowDanger(i, bins, binBotWidth); }
        return windowBins;
    }

    public static double getWindowDanger(int bin, double[] bins, double binBotWidth) {
        // The fractional width weights one partial bin at each end, e.g. width 2.5 at bin 10 sums
        // bins 8..12 fully plus half of bins 7 and 13. A window cut by the array's end gets no
        // partial bin at that end.
        double extra = binBotWidth - (int) binBotWidth;
        // Clamping here is what drops the partial bin at a cut end, because the minBin > 0 and
        // maxBin < length−1 checks below then fail.
        double minBin = Math.max(bin - binBotWidth, 0);
        double maxBin = Math.min(bin + binBotWidth, bins.length - 1);
        double danger = 0.0;
        for (int i = (int) Math.max(Math.ceil(minBin), 0.0); i <= (int) Math.min(Math.floor(maxBin), bins.length - 1); i++) {
            danger+= bins[i];
        }
        if (minBin > 0) { danger+= bins[(int) Math.floor(minBin)] * extra; }
        if (maxBin < bins.length - 1) { danger+= bins[(int) Math.ceil(maxBin)] * extra; }
        return danger;
    }

    /**
     * Maximum escape angle asin(8/bulletSpeed), e.g. speed 14 (power 2) gives about 0.608 rad.
     */
    public static double calculateMEA(double bulletSpeed) { return Math.asin(8.0 / bulletSpeed); }
}
