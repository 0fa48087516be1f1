/*
 * Base for input transforms; OUTPUT_NUM holds the length of the array process returns.
 */
package dorrirex.mega.aquaticCore.neurox.preprocessing;

public abstract class PreprocessingAlgorithm {
    public int OUTPUT_NUM;
    abstract public double[] process(double[] input);
}
