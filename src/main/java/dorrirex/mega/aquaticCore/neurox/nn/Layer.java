/*
 * Abstract base for the network's layers. It holds the sizes, the owning network, the activation
 * and the bias flag, plus the last input and output that feedForward stores for the backward pass.
 * Subclasses supply the forward step, the backward steps, gradient accumulation and the update.
 */
package dorrirex.mega.aquaticCore.neurox.nn;

import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.ActivationFunction;

/**
 * Layer
 *
 * Defines the structure and methods associated with a layer.
 */
public abstract class Layer {

    final int INPUT_NUM;
    final int OUTPUT_NUM;
    final NeuralNetwork MLP;
    final ActivationFunction activationFunction;
    final boolean BIAS;
    boolean finalLayer = false;
    public double[] lastOutput;
    public double[] lastInput;

    Layer(int inputNum, int outputNum, ActivationFunction activationFunction, NeuralNetwork mlp){
        BIAS = mlp.BIAS;
        // When the network uses bias, INPUT_NUM counts the bias slot, so 3 raw inputs give 4,
        // matching the arrays built by addBias.
        INPUT_NUM = inputNum + (BIAS?1:0);
        OUTPUT_NUM = outputNum;
        MLP = mlp;
        this.activationFunction = activationFunction;
    }

    abstract double[] feedForward(double[] input);
    abstract double[] backPropogateDeltaRule(double[] target);
    abstract double[] backPropogate(double[] error);

    abstract void addGradient(double[][] gradient);
    abstract void update();

    /**
     * Copies the input into an array one longer and sets the last slot to 1, so {0.5, 2} becomes
     * {0.5, 2, 1}.
     */
    static double[] addBias(double[] unmodifiedInput){
        double[] modifiedInput = new double[unmodifiedInput.length+1];
        for(int i = 0;i<unmodifiedInput.length;i++){
            modifiedInput[i] = unmodifiedInput[i];
        }
        modifiedInput[unmodifiedInput.length] = 1;
        return modifiedInput;
    }
}
