/*
 * Wires Robocode's events into one MarlinFins movement and one MarlinSwipe gun. Both sit in static
 * fields, so what they learn lasts the whole battle, and each round's new robot object is bound
 * into them through their robot fields. run() builds them once, rebinds them, frees the gun and
 * radar from the body's turns, and lets each reset its round state before the radar spins. Each
 * scan narrows the radar, then feeds the movement before the gun, so the gun aims from the
 * movement's nextPosition.
 */
package dorrirex.mega;

import dorrirex.mega.bGun.MarlinSwipe;
import dorrirex.mega.bMove.MarlinFins;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * The robot: MarlinFins moves it, MarlinSwipe aims and fires from where it will be next tick.
 */
public class Marlin extends AdvancedRobot {
    // Robocode makes a new robot object each round; the gun and the movement last the battle.
    static MarlinSwipe swipe;
    static MarlinFins fins;

    /**
     * Targeting-challenge fire power for MarlinSwipe.
     */
    boolean isTC() { return false; }

    @Override
    public void run() {
        if (swipe == null) {
            swipe = new MarlinSwipe(this, isTC());
            fins = new MarlinFins(this);
        }
        // Without this rebinding, their commands would go to the previous round's robot object.
        swipe.robot = this;
        fins.robot = this;
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        swipe.run();
        fins.run();
        // Turns until a scan; onScannedRobot then holds the radar on the enemy.
        while (true) { turnRadarRightRadians(Double.POSITIVE_INFINITY); }
    }

    @Override
    public void onScannedRobot(ScannedRobotEvent e) {
        // Twice the offset overshoots the enemy, so the radar sweeps back across it and scans it
        // again every tick.
        setTurnRadarRightRadians(2.0 * Utils.normalRelativeAngle(getHeadingRadians() + e.getBearingRadians() - getRadarHeadingRadians()));
        fins.onScannedRobot(e);
        swipe.setNextPosition(fins.nextPosition);
        swipe.onScannedRobot(e);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        fins.onHitByBullet(e);
        swipe.onHitByBullet(e);
    }

    @Override
    public void onBulletHit(BulletHitEvent e) { swipe.onBulletHit(e); }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        fins.onBulletHitBullet(e);
        swipe.onBulletHitBullet(e);
    }

    @Override
    public void onRoundEnded(RoundEndedEvent e) { swipe.onRoundEnded(e); }

    @Override
    public void onPaint(Graphics2D g) { swipe.onPaint(g); }
}
