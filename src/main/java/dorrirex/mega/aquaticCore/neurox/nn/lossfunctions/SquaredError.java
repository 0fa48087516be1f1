/*
 * Squared-error loss: ∂E/∂out is output minus expected, e.g. 0.8 − 1.0 = −0.2, and getDerivative1
 * returns the error unchanged.
 */
package dorrirex.mega.aquaticCore.neurox.nn.lossfunctions;

/**
 * Squared error loss function
 */
public class SquaredError extends LossFunction {
    @Override
    public double getDerivative1(double error, double output) {
        return error;
    }

    @Override
    public double getDerivative2(double output, double expectedOutput, double weight) {
        return output - expectedOutput;
    }
}
