/*
 * Softmax cannot be computed from a single value, so both per-value methods throw and point to the
 * Softmax layer instead.
 */
package dorrirex.mega.aquaticCore.neurox.nn.activationfunctions;

public class Softmax extends ActivationFunction {
    @Override
    public double getValue(double input) {
        throw new RuntimeException("Softmax is calculated by the Softmax layer not this function");
    }

    @Override
    public double getDerivative(double input) {
        throw new RuntimeException("Softmax is calculated by the Softmax layer not this function");
    }
}
