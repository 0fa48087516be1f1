/*
 * Reduces battle info to three values with three matching weights.
 */
package dorrirex.mega.bMove.move.formulas;

import dorrirex.mega.bMove.MarlinFins;

public class FormulaSimple extends Formula {

    /**
     * Lateral velocity weighs double each of the others.
     */
    private final int[] WEIGHTS = {10, 5, 5};

    @Override
    public double[] getDataPoint(MarlinFins.BattleInfo data) {
        // Same scaling as the six-value formula's first three entries; distance 500 gives 0.5.
        double[] dataPoint = {
            Math.abs(data.lateralVelocity) / 8,
            (data.advancingVelocity + 8) / 16,
            data.distance / 1000.0,
        };
        return dataPoint;
    }
    
    @Override
    public int[] getWeights() {
        return WEIGHTS;
    }
}
