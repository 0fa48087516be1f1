package dorrirex.mega.aquaticCore.neurox.nn.activationfunctions;

/**
 * This class is parent for activation functions.
 */
public abstract class ActivationFunction {

    public abstract double getValue(double input);

    public abstract double getDerivative(double input);
}
