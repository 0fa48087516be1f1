/*
 * Abstract pair of thresholds, each computed from round and data-point count.
 */
package dorrirex.mega.bMove.move.thresholds;

public abstract class Threshold {
    public abstract double getOpenThreshold(int round, int dataPoints);
    public abstract double getCloseThreshold(int round, int dataPoints);
}
