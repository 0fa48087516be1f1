/*
 * Identity activation: returns the input unchanged, with a derivative of 1 for every input.
 */
package dorrirex.mega.aquaticCore.neurox.nn.activationfunctions;

public class Linear extends ActivationFunction {
    @Override
    public double getValue(double input) {
        return input;
    }

    @Override
    public double getDerivative(double input) {
        return 1;
    }
}
