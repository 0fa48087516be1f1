package dorrirex.mega.aquaticCore;

public abstract class CorePredictor {

    /**
     * @param input Input
     * @return predicted score for each bin (higher = more likely)
     */
    public abstract double[] predictBins(double[] input);

    /**
     * Records one sample; expectedIndex names the bin that should score highest.
     */
    public abstract void addData(double[] input, int expectedIndex, double weight);

    /**
     * Performs one training step on the data stored so far.
     */
    public abstract void update();
}
