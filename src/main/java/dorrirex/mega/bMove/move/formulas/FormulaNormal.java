/*
 * Maps battle info to a six-value data point with six matching weights.
 */
package dorrirex.mega.bMove.move.formulas;

import dorrirex.mega.bMove.MarlinFins;

public class FormulaNormal extends Formula {

    /**
     * Weights follow the data-point order, so lateral velocity counts most.
     */
    private final int[] WEIGHTS = {10, 4, 3, 4, 3, 3};

    @Override
    public double[] getDataPoint(MarlinFins.BattleInfo data) {
        // Advancing velocity -8 gives 0 and 8 gives 1; angle terms cap at 1; the last term is 1 at
        // zero time and 0.5 at ten.
        double[] dataPoint = {
            Math.abs(data.lateralVelocity) / 8,
            (data.advancingVelocity + 8) / 16,
            data.distance / 1000.0,
            Math.min(data.getMEA(1) / Math.PI * 2, 1),
            Math.min(data.getMEA(-1) / Math.PI * 2, 1),
            (1 / (1 + (data.timeSinceDeceleration * 0.1)))
        };
        return dataPoint;
    }
    
    @Override
    public int[] getWeights() {
        return WEIGHTS;
    }
}
