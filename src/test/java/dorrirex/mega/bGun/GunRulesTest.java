/*
 * Pins gun geometry and rules to hand-worked numbers. The target sits 300 units due north of the
 * fire location (bearing 0), and the waves are power 2 (speed 14) with 75 bins. Tests cover bin
 * mapping by lateral direction, when a wave breaks, how getFireAngle picks within a bin range,
 * window scoring at the edges, wall-smoothed escape positions, fire power choice, and which waves
 * each gun learns from.
 */
package dorrirex.mega.bGun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorrirex.mega.bGun.gun.AbstractPredictor;
import dorrirex.mega.bGun.gun.AntiAdaptiveGun;
import dorrirex.mega.bGun.gun.MainGun;
import dorrirex.mega.bGun.precise.WallSmoothingMEACalculator;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class GunRulesTest {
    final Point2D.Double fireLocation = new Point2D.Double(400, 100);
    final Point2D.Double target = new Point2D.Double(400, 400);

    Wave wave(int lateralDirection) {
        Wave w = new Wave(2.0, fireLocation, target, lateralDirection, false);
        w.setBins(new double[75]);
        return w;
    }

    @Test
    void waveBinsSpanTheEscapeAngleAlongLateralDirection() {
        Wave w = wave(1);
        // The target lies on absBearing, so it maps to the middle bin (75 - 1) / 2 = 37.
        assertEquals(37, w.getBin(target));
        // Robocode angles grow clockwise, so +maxEscapeAngle lies to the right (+x) of the target.
        Point2D.Double right = GunUtils.project(fireLocation, w.maxEscapeAngle, 300);
        Point2D.Double left = GunUtils.project(fireLocation, -w.maxEscapeAngle, 300);
        assertEquals(74, w.getBin(right));
        assertEquals(0, w.getBin(left));
        // With lateralDirection -1 the same point maps to the opposite end.
        assertEquals(0, wave(-1).getBin(right));
        // A bearing of 1.5 radians clamps to the last bin instead of running past it.
        assertEquals(74, w.getBin(GunUtils.project(fireLocation, 1.5, 300)));
    }

    @Test
    void waveBreaksOncePastTheEnemy() {
        Wave w = wave(1);
        // Bullet speed 14 takes 22 scans to cover 300.
        for (int i = 0; i < 21; i++) { assertFalse(w.update(target)); }
        // After 21 scans the wave has covered 294, still short of 300; the 22nd scan reaches 308.
        assertTrue(w.update(target));
        assertEquals(14.0 * 22, w.distanceTraveled, 1e-9);
    }

    @Test
    void fireAngleAimsAtTheBestBinWithinTheRange() {
        Wave w = wave(-1);
        // Two peaks: height 10 at bin 60 and height 5 at bin 20.
        for (int i = 0; i < 75; i++) { w.bins[i] = Math.max(0, 10 - Math.abs(i - 60)) + Math.max(0, 5 - Math.abs(i - 20)); }
        // With lateralDirection -1 the angle is absBearing minus the bin offset; the full range
        // picks the taller peak at 60.
        assertEquals(w.absBearing - (60 - 37) * w.binWidth, w.getFireAngle(0, 74), 1e-9);
        // Limiting the range to 0..40 leaves out bin 60, so the peak at 20 wins.
        assertEquals(w.absBearing - (20 - 37) * w.binWidth, w.getFireAngle(0, 40), 1e-9);
        // A window cut by either end of the bins counts only the partial bin on the open side.
        double[] bins = {1, 2, 3, 4, 5};
        assertEquals(1 + 2 + 3 * 0.5, GunUtils.getWindowDanger(0, bins, 1.5), 1e-9);
        assertEquals(4 + 5 + 3 * 0.5, GunUtils.getWindowDanger(4, bins, 1.5), 1e-9);
    }

    @Test
    void escapePositionsAreWhereTheBulletCatchesUpAndStayOffTheWalls() {
        WallSmoothingMEACalculator calculator = new WallSmoothingMEACalculator(800, 600, 0.01);
        // Equal speeds both ways make the two open-field paths mirror images.
        calculator.calculateEscapeAngle(target, fireLocation, 14, 14);
        Point2D.Double left = calculator.getEscapePosition(-1);
        Point2D.Double right = calculator.getEscapePosition(1);
        double mea = GunUtils.calculateMEA(14);
        // In the open the two ways mirror each other, within the straight-line escape angle.
        assertEquals(right.x - 400, 400 - left.x, 1e-6);
        // Both ways end near the ends of the 75 bins, above 60 and below 14.
        assertTrue(wave(1).getBin(right) > 60 && wave(1).getBin(left) < 14);
        assertTrue(GunUtils.absoluteBearing(fireLocation, right) < mea);
        // Near the right wall the way into it is cut short and slides along it.
        Point2D.Double nearWall = new Point2D.Double(760, 400);
        calculator.calculateEscapeAngle(nearWall, fireLocation, 14, 14);
        Point2D.Double blocked = calculator.getEscapePosition(1);
        // The blocked path stays at or left of 800 - 18 = 782.
        assertTrue(blocked.x <= 800 - WallSmoothingMEACalculator.WALL_MARGIN + 1e-9);
        // The path into the wall ends over 50 closer to the start than the free path.
        assertTrue(nearWall.distance(blocked) < nearWall.distance(calculator.getEscapePosition(-1)) - 50);
    }

    @Test
    void firePowerKillsWithTheLeastOrUsesTheTargetingChallengeMost() {
        // Only battleInfo fields are set here; no battle runs.
        MarlinSwipe swipe = new MarlinSwipe(null, false);
        MarlinSwipe.BattleInfo info = swipe.battleInfo;
        info.distance = 400;
        info.botEnergy = 100;
        // At distance 400 with full energy on both sides the power is 2.
        assertEquals(2.0, swipe.firePowerChooser.firePower(), 1e-9);
        info.enemyEnergy = 2;
        info.botEnergy = 50;
        // Bullet damage is 4p for p up to 1, so 0.5 deals exactly the enemy's 2.
        assertEquals(0.5, swipe.firePowerChooser.firePower(), 1e-9);
        info.enemyEnergy = 7;
        // Above power 1, damage is 6p - 2, so 1.5 deals exactly 7.
        assertEquals(1.5, swipe.firePowerChooser.firePower(), 1e-9);
        info.botEnergy = 1;
        // With 1 energy left the power drops to the 0.1 minimum.
        assertEquals(0.1, swipe.firePowerChooser.firePower(), 1e-9);
        MarlinSwipe tc = new MarlinSwipe(null, true);
        tc.battleInfo.distance = 400;
        tc.battleInfo.botEnergy = 50;
        assertEquals(3.0, tc.firePowerChooser.firePower(), 1e-9);
        tc.battleInfo.botEnergy = 2;
        // With 2 energy the targeting-challenge power falls from 3 to 2.
        assertEquals(2.0, tc.firePowerChooser.firePower(), 1e-9);
    }

    @Test
    void mainGunLearnsEveryWaveAndAntiAdaptiveGunOnlyRealOnes() {
        // Eleven values, one per RESOLUTION entry.
        double[] data = {0.5, 0.5, 0.4, 1, 1, 0.6, 0.3, 0.5, 0.6, 0.5, 0.5};
        AbstractPredictor main = new MainGun(75);
        AbstractPredictor antiAdaptive = new AntiAdaptiveGun(75);
        for (AbstractPredictor predictor : new AbstractPredictor[] {main, antiAdaptive}) {
            predictor.wavePassed(data, 50, true, 2.0);
            predictor.wavePassed(data, 20, false, 2.0);
            // One real wave at bin 50 and two virtual waves at bin 20. MainGun learns all three,
            // so 20 outweighs 50; AntiAdaptiveGun sees only the real one, so 50 wins.
            predictor.wavePassed(data, 20, false, 2.0);
            for (int i = 0; i < 300; i++) { predictor.update(); }
        }
        assertEquals(20, GunUtils.getMostVisitedBin(main.predict(data)));
        assertEquals(50, GunUtils.getMostVisitedBin(antiAdaptive.predict(data)));
    }
}
