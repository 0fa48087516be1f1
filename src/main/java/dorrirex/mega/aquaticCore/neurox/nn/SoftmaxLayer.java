/*
 * Output layer that forms a weighted sum over the bias-extended input for each output and passes
 * it through a Linear activation. It then normalises the results with softmax, so they are
 * positive and sum to 1. Training goes through backPropogateDeltaRule, which adds a scaled
 * gradient into weightDelta; update subtracts that delta from the weights and decays it by
 * momentum. backPropogate always throws, so this layer works only as the network's last layer.
 */
package dorrirex.mega.aquaticCore.neurox.nn;

import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.ActivationFunction;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Linear;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Sigmoid;

/**
 * SoftmaxLayer
 *
 * Subclass of layer that provides methods to operate as a Softmax layer.
 * It can only be used as the output layer of the network.
 */

public class SoftmaxLayer extends Layer {

    double[][] weights;
    double[][] weightDelta;
    /**
     * Shared Sigmoid, used only for the derivative term in backPropogateDeltaRule.
     */
    static final ActivationFunction SIGMOID = new Sigmoid();

    public SoftmaxLayer(int inputNumber, int outputNumber, NeuralNetwork MLP) {
        super(inputNumber, outputNumber, new Linear(), MLP);
        if(inputNumber<=0)throw new RuntimeException("Input number cannot be neutral or negative");
        if(outputNumber<=0)throw new RuntimeException("Output number cannot be neutral or negative");
        weights = new double[INPUT_NUM][OUTPUT_NUM];
        weightDelta = new double[INPUT_NUM][OUTPUT_NUM];
        lastInput = new double[INPUT_NUM];
        lastOutput = new double[OUTPUT_NUM];
        for(int i = 0;i<INPUT_NUM;i++){
            for(int j = 0;j<OUTPUT_NUM;j++){
                // Initial weights are uniform in [-0.01, 0.01).
                weights[i][j] = (Math.random()*.02)-.01;
            }
        }
    }

    @Override
    public double[] feedForward(double[] input) {
        if(BIAS)input = addBias(input);
        if(input.length!=INPUT_NUM)throw new RuntimeException("Incorrect input amount: \nExpected Input: " + INPUT_NUM + " Given: " + input.length);

        // This clone is kept for the backward pass, which multiplies each partial derivative by
        // lastInput[j], including the bias slot value of 1.
        lastInput = input.clone();

        double[] output = new double[OUTPUT_NUM];
        for(int j = 0;j<output.length;j++){
            for(int i = 0;i<input.length;i++){
                output[j] += input[i] * weights[i][j];
            }
            output[j] = activationFunction.getValue(output[j]);
        }
        output = applySoftmax(output);
        lastOutput = output.clone();

        return output;
    }

    @Override
    protected double[] backPropogate(double[] error) {
        throw new RuntimeException("Internal Network Error: \nSoftmax can only be applied to the last layer!");
    }

    @Override
    public double[] backPropogateDeltaRule(double[] expectedOutput){
        if(expectedOutput.length!=OUTPUT_NUM)throw new RuntimeException("Wrong Expected Output Number");
        double[] error = new double[this.INPUT_NUM];
        double[][] weightError = new double[INPUT_NUM][OUTPUT_NUM];
        for (int i = 0; i<OUTPUT_NUM;i++){
            for(int j = 0;j<INPUT_NUM;j++){
                // For output i and input j, the term is the loss function's getDerivative2 of
                // output, target and weight, times the Sigmoid derivative at the output, times the
                // input; error[j] sums these terms times the weight over all outputs.
                double partialDerivative = MLP.LOSS_FUNCTION.getDerivative2(lastOutput[i], expectedOutput[i], weights[j][i]) * SIGMOID.getDerivative(lastOutput[i])  * lastInput[j];
                error[j] += partialDerivative * weights[j][i];
                weightError[j][i] = partialDerivative;
            }
        }
        this.addGradient(weightError);
        return error;
    }

    @Override
    public void addGradient(double[][] gradient) {
        for(int i = 0;i<INPUT_NUM;i++){
            for(int j = 0;j<OUTPUT_NUM;j++){
                // Adds to what momentum left of the last step. For example, gradient 0.2 at
                // learning rate 0.1 adds 0.02.
                weightDelta[i][j] += gradient[i][j] * MLP.learningRate;
            }
        }
    }

    @Override
    public void update(){
        for(int i = 0;i<weights.length;i++){
            for(int j = 0;j<weights[i].length;j++){
                weights[i][j] -= weightDelta[i][j];
                // After the subtraction, momentum scales the delta: with momentum 0.9 a delta of
                // 0.02 leaves 0.018, to which the next gradient is added.
                weightDelta[i][j] *= MLP.momentum;
            }
        }
    }

    private double[] applySoftmax(double[] values){
        double sum = 0;
        double[] expValues = new double[OUTPUT_NUM];
        for(int i = 0;i<OUTPUT_NUM;i++){
            // For example, values {0, ln 3} give exps {1, 3}, sum 4, and outputs {0.25, 0.75}.
            double v = Math.exp(values[i]);
            expValues[i] = v;
            sum += v;
        }
        for (int i = 0;i<OUTPUT_NUM;i++){
            values[i] = expValues[i] / sum;
        }
        return values;
    }
}
