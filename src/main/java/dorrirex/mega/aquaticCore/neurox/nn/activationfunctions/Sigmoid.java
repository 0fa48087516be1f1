/*
 * Logistic activation: getValue maps any input into (0, 1), with 0 giving 0.5. getDerivative
 * expects that output, not the raw input.
 */
package dorrirex.mega.aquaticCore.neurox.nn.activationfunctions;

public class Sigmoid extends ActivationFunction {
    @Override
    public double getValue(double input) {
        return 1.0 / (1.0 + Math.exp(-input));
    }

    @Override
    public double getDerivative(double input) {
        // Callers pass the layer's stored output y, so the slope is y(1 - y), e.g. 0.25 at 0.5.
        return input * (1.0 - input);
    }
}
