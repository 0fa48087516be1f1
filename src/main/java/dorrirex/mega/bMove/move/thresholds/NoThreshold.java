/*
 * Threshold whose open and close values are both 0.0 for any round or data-point count.
 */
package dorrirex.mega.bMove.move.thresholds;

public class NoThreshold extends Threshold {

    @Override
    public double getOpenThreshold(int round, int dataPoints) {
        return 0.0;
    }

    @Override
    public double getCloseThreshold(int round, int dataPoints) {
        return 0.0;
    }
    
}
