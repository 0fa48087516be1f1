/*
 * Builds a stack of layers and feeds inputs through them in order. Training does one backward pass
 * per sample: the last layer computes error from the target, and each earlier layer receives the
 * error returned by the layer after it. Every layer then applies its accumulated weight change.
 * Layers read learningRate and momentum through their network reference, so new values take effect
 * on later steps.
 */
package dorrirex.mega.aquaticCore.neurox.nn;

import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.ActivationFunction;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Softmax;
import dorrirex.mega.aquaticCore.neurox.nn.lossfunctions.LossFunction;

import java.util.ArrayList;

/**
 * Neural Network
 *
 * Defines a standard neural network that can run through a network of many layers.
 */
public class NeuralNetwork {

    final boolean BIAS;
    private final int INPUT_NUM;
    double learningRate = .1;
    double momentum = .9;
    final LossFunction LOSS_FUNCTION;
    ArrayList<Layer> layers = new ArrayList<>();

    public NeuralNetwork(int inputNum, boolean BIAS, LossFunction lossFunction){
        this.BIAS = BIAS;
        INPUT_NUM = inputNum;
        LOSS_FUNCTION = lossFunction;
    }

    public void push(int outputNum, ActivationFunction activationFunction){
        // The input size is the previous layer's raw OUTPUT_NUM, because the layer constructor
        // adds the bias slot itself.
        int inputNum = layers.isEmpty()?INPUT_NUM:layers.get(layers.size()-1).OUTPUT_NUM;
        Layer l ;
        if(activationFunction instanceof Softmax){
            l = new SoftmaxLayer(inputNum, outputNum, this);
        }
        else{
            l = new StdLayer(inputNum, outputNum, activationFunction, this);
        }
        layers.add(l);
        // Every pushed layer is marked final, and setup clears the flag on all but the last, so
        // the flags are right only if setup runs after the last push.
        l.finalLayer = true;
    }

    public void setup(){
        if(layers.isEmpty()){
            throw new RuntimeException("No Layers In the Network");
        }
        for(int i = 0; i<layers.size()-1;i++){
            layers.get(i).finalLayer = false;
        }
    }

    public NeuralNetwork learningRate(double x){
        learningRate = x;
        return this;
    }

    public NeuralNetwork momentum(double x){
        momentum = x;
        return this;
    }

    public double[] feedForward(double[] input){
        double[] d = input.clone();
        for(int i = 0;i<layers.size();i++){
            d = layers.get(i).feedForward(d);
        }
        return d;
    }

    public void backpropogate(double[] input, double[] target){
        // Runs the forward pass first so every layer's lastInput and lastOutput belong to this
        // sample before gradients are computed.
        feedForward(input);
        int lastLayerIndex = layers.size()-1;
        double[] error = layers.get(lastLayerIndex).backPropogateDeltaRule(target);
        for(int i = lastLayerIndex-1;i>=0;i--){
            error = layers.get(i).backPropogate(error);
        }
        // Weights change only after all errors are computed, so every backward step uses the
        // weights from before this sample.
        for(int i = lastLayerIndex;i>=0;i--){
            layers.get(i).update();
        }

    }

}
