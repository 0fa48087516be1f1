/*
 * Gaussian bump activation e^(−x²) with derivative −2x·e^(−x²); the derivative's magnitude is
 * raised to at least a tiny floor while keeping its sign.
 */
package dorrirex.mega.aquaticCore.neurox.nn.activationfunctions;

public class Gaussian extends ActivationFunction {
    @Override
    public double getValue(double input) {
        return Math.exp(-Math.pow(input,2));
    }

    @Override
    public double getDerivative(double input) {
        double derivative = -2.0 * input * getValue(input);
        double nonZeroPositiveDerivative = Math.max(Math.abs(derivative), 1.354304923e-315);
        return nonZeroPositiveDerivative * Math.signum(derivative);
    }
}
