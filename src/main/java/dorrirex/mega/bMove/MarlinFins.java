/*
 * Each scan rebuilds this robot's state as the enemy saw it and reads enemy fire from an energy
 * drop between scans. A drop launches a wave from the enemy's previous position, carrying one data
 * point per view taken from the previous state. Waves advance every scan and are dropped once well
 * past. A bullet hit or bullet collision logs the matching wave's bin into every view. surf picks
 * the wave arriving soonest, predicts where orbiting each way leaves this robot when it arrives,
 * sums the open views' danger there, and steers by one simulated Mover step, publishing
 * nextPosition for the gun.
 */
package dorrirex.mega.bMove;

import dorrirex.mega.bGun.GunUtils;
import dorrirex.mega.bGun.Wave;
import dorrirex.mega.bGun.precise.WallSmoothingMEACalculator;
import dorrirex.mega.bMove.move.formulas.Formula;
import dorrirex.mega.bMove.move.formulas.FormulaNormal;
import dorrirex.mega.bMove.move.formulas.FormulaSimple;
import dorrirex.mega.bMove.move.thresholds.NoThreshold;
import dorrirex.mega.bMove.move.thresholds.Threshold;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Surfs the enemy's waves: each view logs where enemy bullets meet this robot, and the robot
 * orbits each wave's source the way the open views find less dangerous.
 */
public class MarlinFins {
    public AdvancedRobot robot;
    /**
     * An odd count puts middle bin 23 on the wave's bearing.
     */
    public final int BINS = 47;
    /**
     * How many of a view's logged points, the nearest, make up a danger.
     */
    public final int NEAREST = 10;
    /**
     * The lookahead passed to smooth: orbit headings turn once a point 120 ahead would come within
     * WALL_MARGIN of a wall.
     */
    public final double WALL_STICK = 120.0;
    // VIEWS and the enemy's shot counts last the whole battle; run() resets only the round's state.
    public final ArrayList<View> VIEWS = new ArrayList<>();
    public double enemyShots = 0.0;
    public double enemyHits = 0.0;
    ArrayList<Wave> waves = new ArrayList<>();
    BattleInfo battleInfo = new BattleInfo();
    WallSmoothingMEACalculator walls;
    /**
     * Kept between scans; surf changes it only when the two dangers differ.
     */
    int direction = 1;
    /**
     * Where this robot will be next tick.
     */
    public Point2D.Double nextPosition;

    public MarlinFins(AdvancedRobot robot) {
        this.robot = robot;
        // The order of VIEWS fixes each data point's index in a wave's information, which
        // getDanger and logHit read by that index.
        VIEWS.add(new View(new FormulaNormal(), new NoThreshold()));
        VIEWS.add(new View(new FormulaSimple(), new NoThreshold()));
    }

    public void run() {
        waves = new ArrayList<>();
        battleInfo = new BattleInfo();
        // Built here because the field size comes from the robot; a step of 0.05 caps each smooth
        // call at 126 turns.
        walls = new WallSmoothingMEACalculator(robot.getBattleFieldWidth(), robot.getBattleFieldHeight(), 0.05);
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        // The enemy fired at what it saw on the previous scan.
        BattleInfo fired = battleInfo;
        // A fresh object each scan leaves fired holding the previous snapshot intact.
        battleInfo = new BattleInfo();
        battleInfo.onScannedRobot(e, fired);
        // Decrementing i after a removal keeps the next wave from being skipped.
        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);
            w.update(battleInfo.location);
            // Kept a little past this robot's centre, so a late hit still finds its wave.
            if (w.distanceTraveled > w.fireLocation.distance(battleInfo.location) + 50.0) { waves.remove(i--); }
        }
        double firePower = fired.enemyEnergy - battleInfo.enemyEnergy;
        // Fire power 0.1 to 3 shows as an energy drop in that range, and the small tolerances let
        // exactly 0.1 and 3 through. For example, a fall from 100 to 98 makes a power-2 wave at
        // speed 14.
        if (firePower > 0.099 && firePower < 3.01) {
            // The bullet left from the enemy's previous position, aimed at the state the enemy saw
            // then.
            Wave w = new Wave(firePower, fired.enemyLocation, fired.location, fired.lateralDirection, true);
            w.setBins(new double[BINS]);
            ArrayList<Object> dataPoints = new ArrayList<>();
            for (View view : VIEWS) { dataPoints.add(view.formula.getDataPoint(fired)); }
            w.setInformation(dataPoints);
            // The bullet has flown one tick by this scan.
            w.update(battleInfo.location);
            waves.add(w);
            enemyShots++;
        }
        // Stays 0 until the first detected shot, so there is no division by zero.
        double hitRate = enemyShots == 0.0 ? 0.0 : enemyHits / enemyShots;
        for (View view : VIEWS) { view.check(hitRate, robot.getRoundNum()); }
        surf();
    }

    void surf() {
        Wave surfWave = null;
        for (Wave w : waves) {
            double distanceLeft = w.fireLocation.distance(battleInfo.location) - w.distanceTraveled;
            // Waves are ranked by ticks to arrival, and those already past are ignored. For
            // example, 100 left at speed 11 (about 9.1 ticks) beats 140 left at 14 (10 ticks).
            if (distanceLeft > 0.0 && (surfWave == null || distanceLeft / w.waveVelocity < (surfWave.fireLocation.distance(battleInfo.location) - surfWave.distanceTraveled) / surfWave.waveVelocity)) { surfWave = w; }
        }
        // With no incoming wave, the robot orbits the enemy's current position.
        Point2D.Double center = battleInfo.enemyLocation;
        if (surfWave != null) {
            center = surfWave.fireLocation;
            double dangerLeft = getDanger(surfWave, predictPosition(surfWave, -1));
            double dangerRight = getDanger(surfWave, predictPosition(surfWave, 1));
            // Ties, including 0 against 0 while no view is open, keep the last direction.
            if (dangerLeft != dangerRight) { direction = dangerLeft < dangerRight ? -1 : 1; }
        }
        Mover next = new Mover();
        // Only one tick is simulated; its turn and ahead become this tick's commands.
        next.step(orbit(next.position, center, direction));
        nextPosition = next.position;
        robot.setTurnRightRadians(next.turn);
        // Only the sign matters: 100 keeps the robot driving that way until the next scan's call
        // replaces the command.
        robot.setAhead(100.0 * next.ahead);
    }

    double orbit(Point2D.Double position, Point2D.Double center, int direction) {
        return walls.smooth(position, GunUtils.absoluteBearing(center, position) + direction * Math.PI / 2.0, direction, WALL_STICK);
    }

    /**
     * Where this robot is when the wave passes it, orbiting the wave's source that way.
     */
    public Point2D.Double predictPosition(Wave wave, int direction) {
        Mover mover = new Mover();
        // Stops at the first tick the wave's radius would reach the mover. The mover's position
        // changes each pass, so the distance is re-measured. If the wave arrives next tick, the
        // current position is returned.
        for (int tick = 1; wave.distanceTraveled + tick * wave.waveVelocity < wave.fireLocation.distance(mover.position); tick++) {
            mover.step(orbit(mover.position, wave.fireLocation, direction));
        }
        return mover.position;
    }

    public double getDanger(Wave wave, Point2D.Double position) {
        double danger = 0.0;
        // One bin serves every view; only the data point differs per view.
        int bin = wave.getBin(position);
        for (int i = 0; i < VIEWS.size(); i++) {
            // Closed views add nothing, so with none open every position scores 0.
            if (VIEWS.get(i).open) { danger+= VIEWS.get(i).getDanger((double[]) wave.information.get(i), bin); }
        }
        return danger;
    }

    public void onHitByBullet(HitByBulletEvent e) {
        // Only direct hits count towards the hit rate; bullet collisions are logged but not
        // counted.
        enemyHits++;
        logHit(e.getBullet());
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) { logHit(e.getHitBullet()); }

    /**
     * Logs, in every view, the bin where the enemy's bullet met us, on the wave that carried it.
     */
    void logHit(Bullet bullet) {
        Point2D.Double hit = new Point2D.Double(bullet.getX(), bullet.getY());
        for (Wave w : waves) {
            // A wave matches on bullet speed within 0.01 and on a radius within 50 of the hit
            // point's distance. The first match wins, and with no match nothing is logged.
            if (Math.abs(w.waveVelocity - bullet.getVelocity()) < 0.01 && Math.abs(w.distanceTraveled - w.fireLocation.distance(hit)) < 50.0) {
                int bin = w.getBin(hit);
                for (int i = 0; i < VIEWS.size(); i++) { VIEWS.get(i).log((double[]) w.information.get(i), bin); }
                // Returning right after the removal means the loop never continues over the
                // changed list.
                waves.remove(w);
                return;
            }
        }
    }

    /**
     * This robot as the enemy sees it, mirroring MarlinSwipe.BattleInfo.
     */
    public class BattleInfo {
        public Point2D.Double location = new Point2D.Double();
        public Point2D.Double enemyLocation = new Point2D.Double();
        public double enemyEnergy = 100.0;
        public double lateralVelocity, advancingVelocity, distance;
        public int lateralDirection = 1;
        public int timeSinceDeceleration;

        void onScannedRobot(ScannedRobotEvent e, BattleInfo last) {
            location = new Point2D.Double(robot.getX(), robot.getY());
            distance = e.getDistance();
            enemyLocation = GunUtils.project(location, robot.getHeadingRadians() + e.getBearingRadians(), distance);
            enemyEnergy = e.getEnergy();
            // Positive lateralVelocity means circling the enemy clockwise; positive
            // advancingVelocity means closing on it.
            double relativeAngle = robot.getHeadingRadians() - GunUtils.absoluteBearing(enemyLocation, location);
            lateralVelocity = robot.getVelocity() * Math.sin(relativeAngle);
            advancingVelocity = robot.getVelocity() * -Math.cos(relativeAngle);
            // Zero lateral velocity counts as direction 1.
            lateralDirection = lateralVelocity >= 0.0 ? 1 : -1;
            // Resets to 0 when the lateral speed falls below the last scan's; otherwise it counts
            // scans.
            timeSinceDeceleration = Math.abs(lateralVelocity) < Math.abs(last.lateralVelocity) ? 0 : last.timeSinceDeceleration + 1;
        }

        /**
         * Moves this robot around the enemy at the current distance, 8/distance rad per step,
         * until within 18 of a wall, at most one full turn.
         */
        public double getMEA(int direction) {
            // An arc of 8 at that radius: at distance 400 this is 0.02 rad per step.
            double turnPerTick = 8.0 / distance;
            double angle = GunUtils.absoluteBearing(enemyLocation, location);
            double mea = 0.0;
            Point2D.Double predictedPosition = location;
            // The wall test runs before each step, so the returned angle includes the step that
            // reached the margin. A start already inside the margin returns 0.
            while (GunUtils.distanceToWall(predictedPosition.x, predictedPosition.y, robot.getBattleFieldWidth(), robot.getBattleFieldHeight()) >= WallSmoothingMEACalculator.WALL_MARGIN && mea < 2.0 * Math.PI) {
                angle+= turnPerTick * lateralDirection * direction;
                mea+= turnPerTick;
                predictedPosition = GunUtils.project(enemyLocation, angle, distance);
            }
            return mea;
        }
    }

    /**
     * A Formula paired with a Threshold, and the hits logged under that formula's data points.
     */
    public class View {
        final Formula formula;
        final Threshold threshold;
        final ArrayList<double[]> points = new ArrayList<>();
        final ArrayList<Integer> bins = new ArrayList<>();
        /**
         * Views start closed and change only through check.
         */
        boolean open = false;

        View(Formula formula, Threshold threshold) {
            this.formula = formula;
            this.threshold = threshold;
        }

        void log(double[] point, int bin) {
            points.add(point);
            bins.add(bin);
        }

        /**
         * Opens once the enemy's hit rate reaches the open threshold, closes when it falls below
         * the close one.
         */
        void check(double hitRate, int round) {
            // The open and close thresholds differ, so the result depends on whether the view was
            // already open.
            open = hitRate >= (open ? threshold.getCloseThreshold(round, points.size()) : threshold.getOpenThreshold(round, points.size()));
        }

        /**
         * The NEAREST logged points to point, by weighted distance, each spread over the bins
         * around its own.
         */
        public double getDanger(double[] point, int bin) {
            int[] weights = formula.getWeights();
            // With nothing logged the arrays are empty and the danger is 0.
            double[] distances = new double[points.size()];
            Integer[] order = new Integer[points.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
                // Weighted squared distance; weights needs an entry for every coordinate of point.
                for (int j = 0; j < point.length; j++) { distances[i]+= weights[j] * Math.pow(points.get(i)[j] - point[j], 2); }
            }
            // The indexes are sorted, not the lists, because points and bins must stay paired.
            Arrays.sort(order, Comparator.comparingDouble(i -> distances[i]));
            double danger = 0.0;
            // Each neighbour adds 1/(1 + d²) for a bin gap d: 1 at the same bin, 0.5 one away, 0.2
            // two away.
            for (int i = 0; i < Math.min(NEAREST, order.length); i++) { danger+= 1.0 / (1.0 + Math.pow(bin - bins.get(order[i]), 2)); }
            return danger;
        }
    }

    /**
     * This robot's position, heading and velocity, moved a tick at a time by Robocode's rules.
     */
    class Mover {
        /**
         * Copies the robot's current state when created, so each Mover simulates on its own.
         */
        Point2D.Double position = new Point2D.Double(robot.getX(), robot.getY());
        double heading = robot.getHeadingRadians();
        double velocity = robot.getVelocity();
        double turn;
        int ahead;

        /**
         * One tick towards angle, backwards when that needs less turning: turns at most
         * 10 - 0.75|v| degrees, accelerates 1, brakes 2, up to 8.
         */
        void step(double angle) {
            turn = Utils.normalRelativeAngle(angle - heading);
            ahead = 1;
            // Past 90° it is shorter to drive backwards. For example, a turn of 120° becomes -60°
            // with ahead -1.
            if (Math.abs(turn) > Math.PI / 2.0) {
                turn = Utils.normalRelativeAngle(turn + Math.PI);
                ahead = -1;
            }
            // At full speed 8 this allows 10 - 6 = 4 degrees a tick.
            double maxTurn = Math.toRadians(10.0 - 0.75 * Math.abs(velocity));
            heading+= GunUtils.limit(-maxTurn, turn, maxTurn);
            // Moving against ahead brakes by 2, which can cross zero: 1 with ahead -1 gives -1.
            // Otherwise speed rises by 1, capped at ±8.
            velocity = velocity * ahead < 0.0 ? velocity + 2.0 * ahead : GunUtils.limit(-8.0, velocity + ahead, 8.0);
            // Heading changes before the move, so the new velocity is applied along the new
            // heading.
            position = GunUtils.project(position, heading, velocity);
        }
    }
}
