/*
 * Wraps a CorePredictor behind the gun interface: predict and update delegate to it, while each
 * subclass decides in wavePassed how a broken wave's bin becomes training data.
 */
package dorrirex.mega.bGun.gun;

import dorrirex.mega.aquaticCore.CorePredictor;

/**
 * A gun that scores the bins of a wave from its data, and learns from the waves that break.
 */
public abstract class AbstractPredictor {
    final CorePredictor predictor;

    AbstractPredictor(CorePredictor predictor) { this.predictor = predictor; }

    public double[] predict(double[] data) { return predictor.predictBins(data); }

    /**
     * One training step, run once a scan.
     */
    public void update() { predictor.update(); }

    public abstract void wavePassed(double[] data, int bin, boolean real, double botWidthInBins);

    public abstract String getName();
}
