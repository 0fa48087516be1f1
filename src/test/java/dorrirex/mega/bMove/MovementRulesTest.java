/*
 * Tests MarlinFins movement through a stub robot that never moves: enemy energy drops seen in
 * scans become waves, a bullet hit is logged on the wave that carried it, a View ranks danger by
 * its nearest logged points, and a View opens and closes on the enemy hit rate. JUnit builds a
 * fresh test instance, robot and MarlinFins for each test, so no state carries over.
 */
package dorrirex.mega.bMove;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorrirex.mega.bGun.GunUtils;
import dorrirex.mega.bGun.Wave;
import dorrirex.mega.bMove.move.formulas.FormulaSimple;
import dorrirex.mega.bMove.move.thresholds.Threshold;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

class MovementRulesTest {
    /**
     * Stands still at (400, 300) facing north on an 800x600 field, outside Robocode.
     */
    static class StandingRobot extends AdvancedRobot {
        /**
         * Holds the last turn and distance commands so tests can check that movement was issued.
         */
        double turn, ahead;

        @Override public double getX() { return 400; }
        @Override public double getY() { return 300; }
        @Override public double getHeadingRadians() { return 0; }
        @Override public double getVelocity() { return 0; }
        @Override public double getBattleFieldWidth() { return 800; }
        @Override public double getBattleFieldHeight() { return 600; }
        @Override public int getRoundNum() { return 0; }
        @Override public void setTurnRightRadians(double turn) { this.turn = turn; }
        @Override public void setAhead(double distance) { ahead = distance; }
    }

    final StandingRobot robot = new StandingRobot();
    final MarlinFins fins = new MarlinFins(robot);

    /**
     * The enemy 300 east of us with that energy.
     */
    void scan(double energy) { fins.onScannedRobot(new ScannedRobotEvent("enemy", energy, Math.PI / 2, 300, 0, 0, false)); }

    @Test
    void enemyEnergyDropsAreShotsAndHitsAreLoggedOnTheirWaveSoSurfingTurnsAway() {
        fins.run();
        scan(100);
        // A drop of 2 is a power-2 shot, and Robocode's 20 - 3 * 2 gives the wave speed of 14.
        scan(98);
        scan(88); // our bullet's damage, not a shot
        // A drop of 0.05 makes no wave, since only two waves exist afterwards.
        scan(87.95);
        // A drop of 1 is a power-1 shot, giving a wave speed of 17.
        scan(86.95);
        assertEquals(2, fins.waves.size());
        assertEquals(2.0, fins.enemyShots);
        // Index 0 holds the power-2 wave, which was fired first, so the list runs oldest first.
        Wave two = fins.waves.get(0);
        Wave one = fins.waves.get(1);
        assertEquals(14.0, two.waveVelocity, 1e-9);
        assertEquals(17.0, one.waveVelocity, 1e-9);
        // The enemy is 300 away on a bearing of pi/2 from our north heading at (400, 300), so it
        // fired from (700, 300).
        assertEquals(new Point2D.Double(700, 300), two.fireLocation);
        assertEquals(14.0 * 4, two.distanceTraveled, 1e-9);
        // A power-2 bullet on the first wave, 10 bins clockwise of its bearing to us.
        Point2D.Double hit = GunUtils.project(two.fireLocation, two.absBearing + 10 * two.binWidth, two.distanceTraveled);
        fins.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, hit.x, hit.y, 2.0, "enemy", "us", true, 1)));
        assertEquals(1.0, fins.enemyHits);
        assertEquals(1, fins.waves.size());
        // The hit removes the wave that carried it and leaves only the later wave.
        assertSame(one, fins.waves.get(0));
        for (int i = 0; i < fins.VIEWS.size(); i++) {
            // A hit 10 bins from the wave's bearing is stored as bin 33 in every view, paired with
            // that wave's stored information.
            assertEquals(33, fins.VIEWS.get(i).bins.get(0));
            assertSame(two.information.get(i), fins.VIEWS.get(i).points.get(0));
        }
        // The second wave saw the same state, so clockwise is dangerous on it too.
        scan(86.95);
        assertEquals(-1, fins.direction);
        assertTrue(robot.ahead != 0);
    }

    @Test
    void viewDangerPeaksAtTheBinsOfItsNearestPoints() {
        MarlinFins.View view = fins.new View(new FormulaSimple(), new HitRateThreshold());
        for (int i = 0; i < fins.NEAREST; i++) {
            // NEAREST copies of each point make either cluster enough to fill a nearest search by
            // itself.
            view.log(new double[] {0.1, 0.5, 0.3}, 10);
            view.log(new double[] {0.9, 0.5, 0.3}, 40);
        }
        double[] near = {0.15, 0.5, 0.3};
        // The query sits beside the first point, so danger falls as the bin moves from 10 towards
        // 40.
        assertTrue(view.getDanger(near, 10) > view.getDanger(near, 12));
        assertTrue(view.getDanger(near, 12) > view.getDanger(near, 20));
        assertTrue(view.getDanger(near, 10) > 100 * view.getDanger(near, 40));
    }

    /**
     * Opens at a hit rate of 0.3, closes below 0.1.
     */
    static class HitRateThreshold extends Threshold {
        @Override public double getOpenThreshold(int round, int dataPoints) { return 0.3; }
        @Override public double getCloseThreshold(int round, int dataPoints) { return 0.1; }
    }

    @Test
    void viewOpensAndClosesOnTheEnemyHitRate() {
        MarlinFins.View view = fins.new View(new FormulaSimple(), new HitRateThreshold());
        // 0.2 is below the open level, so the view stays closed; 0.3 opens it, 0.1 at the close
        // level keeps it open, and only 0.05 closes it.
        view.check(0.2, 0);
        assertFalse(view.open);
        view.check(0.3, 0);
        assertTrue(view.open);
        view.check(0.1, 0);
        assertTrue(view.open);
        view.check(0.05, 0);
        assertFalse(view.open);
    }
}
