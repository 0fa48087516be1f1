/*
 * Sends every broken wave to its NNPredictor at weight 1, so a virtual wave teaches it as much as
 * a real one.
 */
package dorrirex.mega.bGun.gun;

import dorrirex.mega.aquaticCore.NNPredictor;
import dorrirex.mega.aquaticCore.neurox.preprocessing.GaussianGraphic;

/**
 * Learns from every breaking wave, virtual or real, and looks far back.
 */
public class MainGun extends AbstractPredictor {
    /**
     * Five Gaussian bumps for each of MarlinSwipe's 11 features.
     */
    static final int[] RESOLUTION = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    /**
     * RESOLUTION holds one entry per feature of the data arrays given to predict and wavePassed,
     * 11 in the tests.
     */
    public MainGun(int bins) { super(new NNPredictor(bins, 0.1, 0.5, 2000, new GaussianGraphic(RESOLUTION, 3.0))); }

    @Override
    public void wavePassed(double[] data, int bin, boolean real, double botWidthInBins) { predictor.addData(data, bin, 1.0); }

    @Override
    public String getName() { return "Main Gun"; }
}
