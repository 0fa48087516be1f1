/*
 * Gun controller for an AdvancedRobot. On each scan it refreshes enemy state in BattleInfo,
 * resolves waves that reached the enemy, builds an 11-feature vector and asks the highest-scoring
 * predictor for 75 guess-factor bins. Passing waves train every predictor, and waves from real
 * shots also add damage to the score of each predictor whose top bin landed near the enemy. run
 * must be called each round before scans because it creates WSMEAC and resets the waves. Waves
 * start at nextPosition, so setNextPosition supplies it before a scan.
 */
package dorrirex.mega.bGun;

import dorrirex.mega.bGun.gun.AbstractPredictor;
import dorrirex.mega.bGun.gun.AntiAdaptiveGun;
import dorrirex.mega.bGun.gun.MainGun;
import dorrirex.mega.bGun.precise.WallSmoothingMEACalculator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class MarlinSwipe {
    public AdvancedRobot robot;
    /**
     * 75 bins put the centre, guess factor 0, at index 37.
     */
    public final int BINS = 75;
    public final ArrayList<AbstractPredictor> PREDICTORS = new ArrayList<>();
    /**
     * Index-aligned with PREDICTORS; each entry accumulates waveDamage from real shots that
     * predictor would have hit.
     */
    public final ArrayList<Double> SCORES = new ArrayList<>();
    public final double SURVIVALIST_TRESHOLD = 0.0;
    ArrayList<Wave> waves = new ArrayList<>();
    FirePowerChooser firePowerChooser = new FirePowerChooser();
    WallSmoothingMEACalculator WSMEAC;
    BattleInfo battleInfo = new BattleInfo(this);
    /**
     * These counters are doubles so bulletHitBullet / shotsTaken divides in floating point; before
     * any shot the ratio is NaN, which compares false.
     */
    public double shotsTaken = 0.0;
    public double bulletHitBullet = 0.0;
    public double bulletsHit = 0.0;
    Wave lastWave;
    /**
     * Bin where a real wave last found the enemy, starting at the centre; fed back as the last
     * feature.
     */
    int lastGF = (BINS - 1) / 2;
    Point2D.Double nextPosition;
    /**
     * fireLocations, fireAngles and maxDev are parallel lists, newest first, recording each real
     * shot.
     */
    ArrayList<Point2D.Double> fireLocations = new ArrayList<>();
    ArrayList<Double> fireAngles = new ArrayList<>();
    ArrayList<Double> maxDev = new ArrayList<>();
    final int TBE_MEM = 4;
    final double TBE_BASE = 2.0;
    /**
     * When true, fire power is the most the robot's energy allows, between 0.1 and 3, ignoring
     * kill and distance rules.
     */
    final boolean TC;
    public double ticks = 0.0;
    /**
     * Unlike waves, these totals are not reset by run and so span all rounds.
     */
    public double damageRecieved = 0.0;
    public double enemyEnergyLost = 0.0;

    public MarlinSwipe(AdvancedRobot robot, boolean TC) {
        this.robot = robot;
        this.TC = TC;
        // The order of predictors fixes the indices used in SCORES and in each wave's information
        // list.
        PREDICTORS.add(new MainGun(BINS));
        PREDICTORS.add(new AntiAdaptiveGun(BINS));
        for (int i = 0; i < PREDICTORS.size(); i++) { SCORES.add(0.0); }
    }

    public void run() {
        // Per-round reset; predictors, SCORES, fireLocations and maxDev persist across rounds.
        // WSMEAC needs the field size, so it is built after battleInfo.run.
        waves = new ArrayList<>();
        fireAngles = new ArrayList<>();
        battleInfo = new BattleInfo(this);
        battleInfo.run();
        WSMEAC = new WallSmoothingMEACalculator(battleInfo.battleFieldWidth, battleInfo.battleFieldHeight, 0.01);
    }

    /**
     * A fresh clone per call means the point handed to earlier waves is never changed by later
     * calls.
     */
    public void setNextPosition(Point2D.Double nextPosition) { this.nextPosition = (Point2D.Double) nextPosition.clone(); }

    public void onScannedRobot(ScannedRobotEvent e) {
        // BattleInfo must be updated first: updateWaves tests against the new enemy location, and
        // firePower reads the new energies and distance.
        battleInfo.onScannedRobot(e);
        updateWaves();
        double firePower = firePowerChooser.firePower();
        // Bullet speed 20 − 3·power, e.g. power 2 gives 14.
        double bulletSpeed = 20.0 - (3.0 * firePower);
        Wave w = new Wave(firePower, nextPosition, battleInfo.enemyLocation, battleInfo.lateralDirection, false);
        // Features are scaled roughly to 0..1, e.g. lateral velocity 6 gives 0.75, advancing
        // velocity 0 gives 0.5, and distance 400 at speed 14 gives about 0.314; the wall features
        // are the clear turning room capped at the wave's escape angle.
        double[] data = {
                Math.abs(battleInfo.lateralVelocity) / 8.0, // lateral vel
                (battleInfo.advancingVelocity / 16.0) + 0.5, // advancing
                (battleInfo.distance / bulletSpeed) / 91.0, // time
                Math.min(battleInfo.getMEA(1), w.maxEscapeAngle) / w.maxEscapeAngle, // wall right
                Math.min(battleInfo.getMEA(-1), w.maxEscapeAngle) / w.maxEscapeAngle, // wall left
                GunUtils.limit(0.0, (battleInfo.lateralAcceleration + 2.0) / 3.0, 1.0), // acceleration
                1.0 / (1.0 + (battleInfo.timeSinceDeceleration * 0.1)), // dtsl
                battleInfo.getLateralDistanceLastX(10) / 8.0, // avg lat vel last 10 ticks
                (firePower - 0.1) / 2.9, // bullet power
                Math.abs(Utils.normalRelativeAngle(battleInfo.relativeAngle)) / Math.PI, // absolute rel angle
                (double) lastGF / (BINS - 1)
        };
        w.setData(data);
        // Only the best-scoring predictor shapes the aim, but every predictor still trains on each
        // wave.
        w.setBins(predictBins(data));
        // The wall-smoothed escape positions for both turn directions are mapped to bins and
        // sorted into a low–high pair for getFireAngle.
        WSMEAC.calculateEscapeAngle(battleInfo.enemyLocation, nextPosition, bulletSpeed, bulletSpeed);
        Point2D.Double p1 = WSMEAC.getEscapePosition(-1);
        Point2D.Double p2 = WSMEAC.getEscapePosition(1);
        int b1 = w.getBin(p1);
        int b2 = w.getBin(p2);
        // Aiming starts while gun heat is still up to 0.4, so the gun can turn before it cools,
        // and only if the shot would not take the robot's energy below zero.
        if (robot.getGunHeat() <= 0.4 && battleInfo.botEnergy - firePower >= 0.0) {
            double fireAngle = w.getFireAngle(Math.min(b1, b2), Math.max(b1, b2));
            // Once more than 30% of shots end in bullet collisions, a random offset of up to
            // 9/distance radians is added to the turn.
            robot.setTurnGunRightRadians(Utils.normalRelativeAngle(fireAngle - robot.getGunHeadingRadians()) + (bulletHitBullet / shotsTaken > 0.3 ? Math.random() * 9.0 / battleInfo.distance : 0.0));
            // Fires only when the gun is fully cool and the remaining turn is under
            // atan(18/(distance−18)), e.g. about 0.18 rad at distance 118.
            if (Math.abs(robot.getGunTurnRemainingRadians()) < Math.atan(18.0 / (battleInfo.distance - 18.0)) && robot.getGunHeat() == 0.0) {
                w.real = true;
                ArrayList<Object> guessFactors = new ArrayList<>(); // contains the GFs for each gun
                // Each predictor's top bin at firing time is stored so updateWaves can score it
                // when the wave passes.
                for (int i = 0; i < PREDICTORS.size(); i++) {
                    guessFactors.add(GunUtils.getMostVisitedBin(PREDICTORS.get(i).predict(data)));
                }
                w.setInformation(guessFactors);
                robot.setFire(firePower);
                lastWave = w;
                fireAngles.add(0, fireAngle);
                fireLocations.add(0, w.fireLocation);
                maxDev.add(0, Math.atan(18.0 / (battleInfo.distance - 18.0)));
                shotsTaken++;
            }
        } else {
            // Aim head-on while not ready to fire
            robot.setTurnGunRightRadians(Utils.normalRelativeAngle(w.absBearing - robot.getGunHeadingRadians()));
        }
        // Waves are kept whether or not a shot was fired, so predictors learn on every affordable
        // scan, not only from real shots.
        if (battleInfo.botEnergy - firePower >= 0.0) { waves.add(w); }
        // enemyFirePower returns the energy drop as a negative number, so subtracting adds the
        // detected power.
        enemyEnergyLost-= battleInfo.enemyFirePower();
        ticks++;
        // Per-tick predictor updates run last, after this scan's wave and prediction.
        for (int i = 0; i < PREDICTORS.size(); i++) { PREDICTORS.get(i).update(); }
    }

    public void onHitByBullet(HitByBulletEvent e) {
        // Adds the game's damage for that bullet power, e.g. power 3 gives 16.
        damageRecieved+= Rules.getBulletDamage(e.getPower());
    }

    public void updateWaves() {
        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);
            // A wave whose update reports it has reached the enemy is resolved against the enemy's
            // current bin and then removed.
            if (w.update(battleInfo.enemyLocation)) {
                int bin = w.getBin(battleInfo.enemyLocation);
                for (int j = 0; j < PREDICTORS.size(); j++) {
                    // The last argument is the enemy's width in bins, atan(18/(d−18)) divided by
                    // the wave's bin width.
                    PREDICTORS.get(j).wavePassed(w.data, bin, w.real, Math.atan(18.0 / (w.fireLocation.distance(battleInfo.enemyLocation) - 18.0)) / w.binWidth);
                    if (w.real) {
                        // A real wave credits waveDamage to a predictor whose recorded bin lay
                        // within atan(25/(d−18)) radians of the enemy's bin.
                        double scoreIncreasement = Math.abs((Integer) w.information.get(j) - bin) * w.binWidth < Math.atan(25.0 / (w.fireLocation.distance(battleInfo.enemyLocation) - 18.0)) ? w.waveDamage : 0.0;
                        SCORES.set(j, SCORES.get(j) + scoreIncreasement);
                        lastGF = bin;
                    }
                }
                waves.remove(i);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                i--;
            }
        }
    }

    public double[] predictBins(double[] data) {
        // Strict > keeps the earliest predictor on ties, so MainGun is used while all scores are
        // zero.
        int bestIndex = 0;
        double bestScore = SCORES.get(0);
        for (int i = 1; i < PREDICTORS.size(); i++) {
            if (SCORES.get(i) > bestScore) {
                bestScore = SCORES.get(i);
                bestIndex = i;
            }
        }
        return PREDICTORS.get(bestIndex).predict(data);
    }

    /**
     * Per-round snapshot of own and enemy state, rebuilt by run. lateralVelocity is the enemy's
     * speed across the line of sight, and advancingVelocity is positive when the enemy moves
     * toward us.
     */
    public class BattleInfo {
        Point2D.Double location = new Point2D.Double();
        Point2D.Double enemyLocation = new Point2D.Double();
        double battleFieldWidth, battleFieldHeight;
        public double velocity, heading, distance, bearing, botEnergy, oldEnemyEnergy;
        public double enemyEnergy = 100.0;
        public double relativeAngle, relativeHeadingAtt, lateralVelocity, advancingVelocity, lateralAcceleration;
        public int lateralDirection;
        /**
         * One entry per scan this round; getLateralDistanceLastX reads its tail.
         */
        private ArrayList<Double> lateralVelocityList = new ArrayList<>();
        public int timeSinceDeceleration;
        public double botHeading;
        public final MarlinSwipe owner;

        public BattleInfo(MarlinSwipe owner) { this.owner = owner; }

        public void run() {
            battleFieldWidth = robot.getBattleFieldWidth();
            battleFieldHeight = robot.getBattleFieldHeight();
        }

        public void onScannedRobot(ScannedRobotEvent e) {
            // Counts scans since lateral speed last dropped; it is zeroed below when
            // lateralAcceleration is negative.
            timeSinceDeceleration++;
            oldEnemyEnergy = enemyEnergy;
            location.setLocation(robot.getX(), robot.getY());
            botHeading = robot.getHeadingRadians();
            botEnergy = robot.getEnergy();
            velocity = e.getVelocity();
            heading = e.getHeadingRadians();
            bearing = e.getBearingRadians();
            distance = e.getDistance();
            enemyLocation = GunUtils.project(location, robot.getHeadingRadians() + bearing, distance);
            enemyEnergy = e.getEnergy();
            relativeAngle  = heading - GunUtils.absoluteBearing(location, enemyLocation);
            relativeHeadingAtt = Math.abs(Utils.normalRelativeAngle(relativeAngle + Math.PI + (velocity > 0 ? 0.0 : Math.PI)));
            double newLateralVelocity = velocity * Math.sin(relativeAngle);
            // Must use the previous lateralVelocity before it is overwritten, e.g. a lateral speed
            // going from 6 to 4 gives −2 and resets the counter.
            lateralAcceleration = Math.abs(newLateralVelocity) - Math.abs(lateralVelocity);
            if (lateralAcceleration < 0.0) { timeSinceDeceleration = 0; }
            lateralVelocity = newLateralVelocity;
            // Zero lateral velocity counts as direction 1.
            lateralDirection = lateralVelocity >= 0.0? 1 : -1;
            advancingVelocity = velocity * -Math.cos(relativeAngle);
            lateralVelocityList.add(lateralVelocity);
        }

        /**
         * Walks the enemy around a circle of the current radius in steps of 8/distance radians
         * toward the requested side until it comes within WALL_MARGIN of a wall, and returns the
         * angle covered. It gives 0 if the enemy already starts inside the margin, and it stops
         * after one full circle, e.g. at distance 400 the steps are 0.02 rad with at most about
         * 314 of them.
         */
        public double getMEA(int direction) {
            double turnPerTick = 8.0 / distance;
            double maxIteration = (2.0 * Math.PI) / turnPerTick;
            double angle = botHeading + bearing;
            double mea = 0.0;
            Point2D.Double predictedPosition = GunUtils.project(location, angle, distance);
            int iteration = 0;
            while (GunUtils.distanceToWall(predictedPosition.x, predictedPosition.y, battleFieldWidth, battleFieldHeight) >= WallSmoothingMEACalculator.WALL_MARGIN) {
                angle+= turnPerTick * lateralDirection * direction;
                mea+= turnPerTick;
                predictedPosition = GunUtils.project(location, angle, distance);
                iteration++;
                if (iteration > maxIteration) { break; }
            }
            return mea;
        }

        /**
         * Sums signed lateral velocities, so opposite directions cancel, then divides by x even
         * when fewer entries exist, e.g. four entries of 8 with x = 10 gives 3.2.
         */
        public double getLateralDistanceLastX(int x) {
            double lateralDistance = 0.0;
            int startIndex = Math.max(0, lateralVelocityList.size() - x);
            for (int i = startIndex; i < lateralVelocityList.size(); i++) { lateralDistance += lateralVelocityList.get(i); }
            return Math.abs(lateralDistance) / x;
        }

        /**
         * An enemy energy drop between about 0.1 and 3 is treated as a shot and returned as a
         * negative number, e.g. 100 to 98 gives −2; any other change gives 0.
         */
        public double enemyFirePower() {
            double deltaEnergy = enemyEnergy - oldEnemyEnergy;
            if (-deltaEnergy > 0.099 && -deltaEnergy < 3.01) { return enemyEnergy - oldEnemyEnergy; }
            return 0.0;
        }
    }

    public class FirePowerChooser {
        public final double BULLET_POWER = 2.0;
        public double avgFirePower = BULLET_POWER;

        public double firePower() {
            double robotEnergy = battleInfo.botEnergy;
            double neededAmountToKill;
            // Inverse of bullet damage (4·power up to power 1, 6·power − 2 above), e.g. enemy
            // energy 10 needs power 2.
            if (battleInfo.enemyEnergy <= 4.0) { neededAmountToKill = battleInfo.enemyEnergy / 4.0; }
            else { neededAmountToKill = (battleInfo.enemyEnergy + 2.0) / 6.0; }
            if (TC) {
                return Math.max(Math.min(robotEnergy, 3.0), 0.1);
            } else {
                // Takes the smallest of kill power, own energy / 20, 1200/distance and max(2,
                // min(500/distance, 3)), but never below 0.1, e.g. distance 400 with energy 100
                // against a full-energy enemy gives 2.
                return Math.max(Math.min(neededAmountToKill, Math.min(robotEnergy / 20.0, Math.min(1200.0 / battleInfo.distance, Math.max(BULLET_POWER, Math.min(500.0 / battleInfo.distance, 3.0))))), 0.1);
            }
        }
    }

    public void onPaint(Graphics2D graphics) {
        graphics.setColor(Color.BLUE);
        // Draws the last wave for its first three ticks of travel: blue spokes across
        // ±maxEscapeAngle whose length is the normalized bin value times 100. WSMEAC must already
        // exist, so run has to precede painting.
        if (lastWave != null && lastWave.distanceTraveled < lastWave.waveVelocity * 3 ) {
            double[] bins = GunUtils.normalizeBinValues(lastWave.bins);
            for (int i = 0; i < BINS; i++) {
                double angle = lastWave.absBearing + (i - (BINS - 1) / 2) * 1.0 / ((BINS - 1) / 2.0) * lastWave.maxEscapeAngle * lastWave.lateralDirection;
                Point2D.Double pos2 = GunUtils.project(lastWave.fireLocation, angle, bins[i] * 100.0);
                graphics.drawLine((int) lastWave.fireLocation.x, (int) lastWave.fireLocation.y, (int) pos2.x, (int) pos2.y);
            }
        }
        graphics.setColor(Color.WHITE);
        // White 36×36 boxes mark both wall-smoothed escape positions.
        Point2D.Double[] escapePositions = {WSMEAC.getEscapePosition(-1), WSMEAC.getEscapePosition(1)};
        for (int i = 0; i < escapePositions.length; i++) {
            Point2D.Double position = escapePositions[i];
            graphics.drawRect((int) position.x - 18, (int) position.y - 18, 36, 36);
        }
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) { bulletHitBullet++; }

    public void onBulletHit(BulletHitEvent e) { bulletsHit++; }

    public void onRoundEnded(RoundEndedEvent e) {
        // Prints each predictor's accumulated score; scores carry over between rounds because run
        // does not reset them.
        for (int i = 0; i < PREDICTORS.size(); i++) {
            System.out.println(PREDICTORS.get(i).getName() + " Score: " + SCORES.get(i));
        }
    }
}
