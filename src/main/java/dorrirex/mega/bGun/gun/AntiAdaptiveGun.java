/*
 * Differs from MainGun only in its NNPredictor arguments 0.3 and 20, against 0.1 and 2000, and in
 * the weight it gives virtual waves.
 */
package dorrirex.mega.bGun.gun;

import dorrirex.mega.aquaticCore.NNPredictor;
import dorrirex.mega.aquaticCore.neurox.preprocessing.GaussianGraphic;

/**
 * For enemies that adapt to the shots fired at them: learns from real waves only, faster, and
 * trains on the most recent of them.
 */
public class AntiAdaptiveGun extends AbstractPredictor {
    /**
     * Shares MainGun.RESOLUTION, so it reads the same 11-feature data layout.
     */
    public AntiAdaptiveGun(int bins) { super(new NNPredictor(bins, 0.3, 0.5, 20, new GaussianGraphic(MainGun.RESOLUTION, 3.0))); }

    @Override
    public void wavePassed(double[] data, int bin, boolean real, double botWidthInBins) {
        // NNPredictor keeps only weight-1 samples, so virtual waves are dropped.
        predictor.addData(data, bin, real ? 1.0 : 0.0);
    }

    @Override
    public String getName() { return "Anti-Adaptive Gun"; }
}
