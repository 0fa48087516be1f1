/*
 * Tests the network and NNPredictor. A sigmoid hidden layer under softmax learns a one-hot
 * mapping, momentum alone moves the weights when the learning rate is 0, and the predictor's peak
 * follows the weight-1 sample.
 */
package dorrirex.mega.aquaticCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorrirex.mega.aquaticCore.neurox.nn.NeuralNetwork;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.ActivationFunction;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Sigmoid;
import dorrirex.mega.aquaticCore.neurox.nn.activationfunctions.Softmax;
import dorrirex.mega.aquaticCore.neurox.nn.lossfunctions.SquaredError;
import dorrirex.mega.aquaticCore.neurox.preprocessing.GaussianGraphic;
import dorrirex.mega.bGun.GunUtils;

import org.junit.jupiter.api.Test;

class NetworkTest {
    @Test
    void hiddenLayerUnderSoftmaxLearnsTwoClasses() {
        NeuralNetwork network = new NeuralNetwork(2, true, new SquaredError()).learningRate(0.5).momentum(0.5);
        network.push(6, new Sigmoid());
        network.push(2, new Softmax());
        network.setup();
        double[][] inputs = {{1, 0}, {0, 1}};
        double[][] targets = {{1, 0}, {0, 1}};
        // Alternates the two samples, 1500 steps each.
        for (int i = 0; i < 3000; i++) { network.backpropogate(inputs[i % 2], targets[i % 2]); }
        assertTrue(network.feedForward(inputs[0])[0] > 0.8);
        assertTrue(network.feedForward(inputs[1])[1] > 0.8);
    }

    @Test
    void momentumCarriesTheLastStepIntoTheNext() {
        for (ActivationFunction activation : new ActivationFunction[] {new Sigmoid(), new Softmax()}) {
            NeuralNetwork network = new NeuralNetwork(2, true, new SquaredError()).learningRate(0.5).momentum(0.9);
            network.push(2, activation);
            network.setup();
            double[] input = {1, 0};
            // This first step gives momentum something to carry.
            network.backpropogate(input, new double[] {1, 0});
            double before = network.feedForward(input)[0];
            // With no new gradient, only momentum can move the weights.
            network.learningRate(0).backpropogate(input, new double[] {1, 0});
            // The output must keep rising, so the carried step goes the same way as the first one,
            // towards target 1.
            assertTrue(network.feedForward(input)[0] > before);
        }
    }

    @Test
    void predictorRaisesTheTaughtBinAndDropsOtherWeights() {
        NNPredictor predictor = new NNPredictor(75, 0.1, 0.5, 100, new GaussianGraphic(new int[] {5, 5}, 3.0));
        double[] data = {0.2, 0.9};
        predictor.addData(data, 20, 1.0);
        // Same input taught two bins; per AntiAdaptiveGun's note, NNPredictor keeps only the
        // weight-1 sample, so bin 20 must win.
        predictor.addData(data, 60, 0.5);
        // Each update call is one training step.
        for (int i = 0; i < 300; i++) { predictor.update(); }
        assertEquals(20, GunUtils.getMostVisitedBin(predictor.predictBins(data)));
    }
}
