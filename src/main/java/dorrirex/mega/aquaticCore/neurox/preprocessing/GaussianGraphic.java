/*
 * Turns each input value into a row of Gaussian bumps centred at evenly spaced points from 0 to 1,
 * a soft one-hot code. The output length is the sum of the per-input resolutions, fixed at
 * construction, and input i uses RESOLUTION[i].
 */
package dorrirex.mega.aquaticCore.neurox.preprocessing;

import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Gaussian;

public class GaussianGraphic extends PreprocessingAlgorithm {
    Gaussian gaussian = new Gaussian();
    int[] RESOLUTION;
    final double VARIANCE;

    public GaussianGraphic(int[] resolution, double variance) {
        RESOLUTION = resolution;
        int outputNum = 0;
        for (int i = 0; i < resolution.length; i++) { outputNum += resolution[i]; }
        VARIANCE = variance;
        OUTPUT_NUM = outputNum;
    }

    @Override
    public double[] process(double[] input) {
        double[] output = new double[OUTPUT_NUM];
        int index = 0;
        for (int i = 0; i < input.length; i++) {
            // Centres are 1/(n−1) apart so the first is 0 and the last is 1, e.g. resolution 5
            // gives 0, 0.25, 0.5, 0.75, 1.
            double delta = 1.0 / (RESOLUTION[i] - 1);
            double x = 0.0;
            for (int j = 0; j < RESOLUTION[i]; j++) {
                // VARIANCE scales the distance, so larger values give narrower bumps.
                output[index] = gaussian.getValue((input[i] - x) * VARIANCE);
                x+= delta;
                index++;
            }
        }
        return output;
    }
}
