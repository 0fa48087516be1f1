package dorrirex.mega.aquaticCore;

import dorrirex.mega.aquaticCore.neurox.nn.NeuralNetwork;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Sigmoid;
import dorrirex.mega.aquaticCore.neurox.nn.lossfunctions.SquaredError;
import dorrirex.mega.aquaticCore.neurox.preprocessing.PreprocessingAlgorithm;

import java.util.ArrayList;

/**
 * NNPredictor
 *
 * Predicts bins with a single-layer neural network trained on recently added samples.
 */
public class NNPredictor extends CorePredictor{

    final int BINS;
    final NeuralNetwork NN;
    final PreprocessingAlgorithm PA;
    final int PAST;


    ArrayList<double[]> inputs = new ArrayList<>();
    ArrayList<double[]> outputs = new ArrayList<>();

    /**
     *
     * @param bins  How many bins is to be predicted
     * @param learningRate what learning rate to train with
     * @param momentum What momentum to train with
     * @param past How far back to take into account
     * @param preprocessingAlgorithm Preprocessing applied to the input
     */
    public NNPredictor(int bins, double learningRate, double momentum, int past, PreprocessingAlgorithm preprocessingAlgorithm){
        // The network input width is the preprocessor's OUTPUT_NUM, so process() must return that
        // many values or feedForward throws.
        NN = new NeuralNetwork(preprocessingAlgorithm.OUTPUT_NUM, true, new SquaredError());
        NN.learningRate(learningRate).momentum(momentum);
        // A single Sigmoid layer with one output per bin.
        NN.push(bins, new Sigmoid());
        PAST = past;
        PA = preprocessingAlgorithm;
        BINS = bins;
    }

    @Override
    public double[] predictBins(double[] input){
        input = PA.process(input);
        return NN.feedForward(input);
    }

    @Override
    public void addData(double[] input, int expectedIndex, double weight){

        // Only samples whose weight is exactly 1 are stored; every other weight is dropped without
        // effect.
        if(weight==1){
            input = PA.process(input);
            double[] bins = new double[BINS];
            // One-hot target; expectedIndex must lie in [0, BINS) or this throws.
            bins[expectedIndex] = 1;

            // inputs and outputs grow together without limit, and the same index pairs a sample
            // with its target.
            inputs.add(input);
            outputs.add(bins);
        }
    }

    @Override
    public void update(){
        if(!inputs.isEmpty()){
            // Pick a sample, favouring the most recent ones within PAST
            int index = inputs.size() - (int) Math.ceil(Math.random() * Math.random() * Math.min(inputs.size(), PAST));
            // Example: with 100 stored samples and PAST 20 the offset is at most 20, so index is
            // at least 80. Multiplying two uniform draws skews the offset toward small values,
            // which are the newest samples.
            NN.backpropogate(inputs.get(index), outputs.get(index));
        }
    }
}
