/*
 * Fully connected layer that applies its activation function to each output's weighted sum over
 * the bias-extended input. feedForward records lastInput and lastOutput for the backward steps.
 * backPropogateDeltaRule works from targets on the last layer, and backPropogate works from the
 * error the next layer returned on inner layers. Both build a per-weight gradient, return a
 * per-input error for the layer below, and add the gradient times learningRate into weightDelta,
 * which update then applies and decays.
 */
package dorrirex.mega.aquaticCore.neurox.nn;

import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.ActivationFunction;

/**
 * StdLayer
 *
 * Standard fully connected layer using the given activation function.
 */

public class StdLayer extends Layer{

    double[][] weights;
    double[][] weightDelta;

    public StdLayer(int inputNumber, int outputNumber, ActivationFunction activationFunction, NeuralNetwork MLP){
        super(inputNumber, outputNumber, activationFunction, MLP);
        if(inputNumber<=0)throw new RuntimeException("Input number cannot be neutral or negative");
        if(outputNumber<=0)throw new RuntimeException("Output number cannot be neutral or negative");
        weights = new double[INPUT_NUM][OUTPUT_NUM];
        weightDelta = new double[INPUT_NUM][OUTPUT_NUM];
        lastInput = new double[INPUT_NUM];
        lastOutput = new double[OUTPUT_NUM];
        for(int i = 0;i<INPUT_NUM;i++){
            for(int j = 0;j<OUTPUT_NUM;j++){
                weights[i][j] = (Math.random()*.02)-.01;
            }
        }
    }

    @Override
    public double[] feedForward(double[] input){
        if(BIAS)input = addBias(input);
        // The check runs after bias is added, so the expected length is the raw input count plus
        // one when bias is on.
        if(input.length!=INPUT_NUM)throw new RuntimeException("Incorrect input amount: \nExpected Input: " + INPUT_NUM + " Given: " + input.length);

        lastInput = input.clone();

        double[] output = new double[OUTPUT_NUM];
        for(int j = 0;j<output.length;j++){
            for(int i = 0;i<input.length;i++){
                output[j] += input[i] * weights[i][j];
            }
            output[j] = activationFunction.getValue(output[j]);
            // lastOutput holds the activated value, so the backward steps call getDerivative with
            // the activation output, not the weighted sum.
            lastOutput[j] = output[j];
        }
        return output;
    }

    @Override
    protected double[] backPropogate(double[] errorFromPreviousLayer){
        double[] error = new double[INPUT_NUM];
        double[][] weightError = new double[INPUT_NUM][OUTPUT_NUM];
        for (int i = 0; i<OUTPUT_NUM;i++){
            double o = lastOutput[i];
            for(int j = 0;j<INPUT_NUM;j++){
                // Each weight's term is the input, times the activation derivative at the output,
                // times the loss function's getDerivative1 of this output's incoming error and the
                // weight.
                double partialDerivative =  lastInput[j]  * activationFunction.getDerivative(o) * MLP.LOSS_FUNCTION.getDerivative1(errorFromPreviousLayer[i], weights[j][i]);
                weightError[j][i] = partialDerivative;
                // The returned error ends with an entry for the bias slot, and the layer below
                // reads only its first OUTPUT_NUM entries.
                error[j] += partialDerivative * weights[j][i];
            }
        }
        this.addGradient(weightError);
        return error;
    }

    @Override
    public double[] backPropogateDeltaRule(double[] expectedOutput){
        if(expectedOutput.length!=OUTPUT_NUM)throw new RuntimeException("Wrong Expected Output Number");
        double[] error = new double[INPUT_NUM];
        double[][] weightError = new double[INPUT_NUM][OUTPUT_NUM];
        for (int i = 0; i<OUTPUT_NUM;i++){
            for(int j = 0;j<INPUT_NUM;j++){
                double partialDerivative = MLP.LOSS_FUNCTION.getDerivative2(lastOutput[i], expectedOutput[i], weights[j][i]) * activationFunction.getDerivative(lastOutput[i])  * lastInput[j];
                error[j] += partialDerivative * weights[j][i];
                weightError[j][i] = partialDerivative;
            }
        }
        this.addGradient(weightError);
        return error;
    }

    @Override
    public void addGradient(double[][] weightError) {
        for(int i = 0;i<INPUT_NUM;i++){
            for(int j = 0;j<OUTPUT_NUM;j++){
                // Adds the new step, scaled by learningRate, to what momentum left of the last one.
                weightDelta[i][j] += weightError[i][j] * MLP.learningRate;
            }
        }
    }

    @Override
    public void update(){
        for(int i = 0;i<weights.length;i++){
            for(int j = 0;j<weights[i].length;j++){
                // The weight moves against the accumulated delta, and momentum then decays the
                // delta, so with momentum 0.9 a delta of 0.05 becomes 0.045 for the next step.
                weights[i][j] -= weightDelta[i][j];
                weightDelta[i][j] *= MLP.momentum;
            }
        }
    }

}
