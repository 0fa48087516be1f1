/*
 * Abstract mapping from battle info to a numeric data point and per-dimension weights.
 */
package dorrirex.mega.bMove.move.formulas;

import dorrirex.mega.bMove.MarlinFins;

public abstract class Formula {
    public abstract double[] getDataPoint(MarlinFins.BattleInfo data);
    public abstract int[] getWeights();
}
