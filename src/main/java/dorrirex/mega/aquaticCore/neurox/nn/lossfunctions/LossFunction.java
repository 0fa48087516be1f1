package dorrirex.mega.aquaticCore.neurox.nn.lossfunctions;

/**
 * Parent for loss functions that should be used on the output layer
 */
public abstract class LossFunction {
    // returns error * the output derivative depending on loss func and af
    abstract public double getDerivative1(double error, double output);
    // returns ∂Etotal/∂out
    abstract public double getDerivative2(double output, double expectedOutput, double weight);
}
