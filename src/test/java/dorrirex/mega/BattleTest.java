/*
 * Runs real Robocode battles through one RobocodeEngine and checks their outcomes. For a single
 * blocking runBattle, Battle listens to the engine: from every turn snapshot it gathers each
 * robot's printed output and one record per bullet, and it fails if any output mentions an
 * exception. The tests check wins, the printed gun score reports, that MarlinTC fires power 3
 * whenever it has the energy, and that the movement keeps TrackFire's hit rate low.
 */
package dorrirex.mega;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Real battles in Robocode, run from target/robocode as the build lays it out.
 */
class BattleTest {
    static RobocodeEngine engine;

    /**
     * Rooted at the working directory, and shared by every test until stop closes it.
     */
    @BeforeAll
    static void start() { engine = new RobocodeEngine(new File(".")); }

    @AfterAll
    static void stop() { engine.close(); }

    /**
     * What a battle left: each robot's results and printed text, and each bullet fired as
     * {owner, power, owner's energy after firing, 1 once it hits a robot} by bullet id.
     */
    static class Battle extends BattleAdaptor {
        BattleResults[] results;
        final StringBuilder[] output = {new StringBuilder(), new StringBuilder()};
        final Map<Integer, double[]> shots = new HashMap<>();

        Battle(String robots, int rounds) {
            engine.addBattleListener(this);
            // Passing true waits for the battle to end, so results are set by the time the
            // constructor returns.
            engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), engine.getLocalRepository(robots)), true);
            // The engine is shared, so removing the listener stops later battles from writing into
            // this object.
            engine.removeBattleListener(this);
            for (StringBuilder text : output) { assertFalse(text.toString().contains("Exception"), text.toString()); }
        }

        @Override
        public void onTurnEnded(TurnEndedEvent e) {
            IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
            // Exactly two output slots, indexed in snapshot order, so each battle must have two
            // robots.
            for (int i = 0; i < robots.length; i++) { output[i].append(robots[i].getOutputStreamSnapshot()); }
            for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
                // putIfAbsent keeps the first sighting, so power and the owner's energy after
                // paying for the shot come from the turn the bullet appears.
                shots.putIfAbsent(b.getBulletId(), new double[] {b.getOwnerIndex(), b.getPower(), robots[b.getOwnerIndex()].getEnergy(), 0});
                // Any later turn in the HIT_VICTIM state marks the record as a hit.
                if (b.getState() == BulletState.HIT_VICTIM) { shots.get(b.getBulletId())[3] = 1; }
            }
        }

        @Override
        public void onBattleCompleted(BattleCompletedEvent e) { results = e.getIndexedResults(); }

        /**
         * With hits false every bullet of that owner counts; with hits true only those marked as
         * hits.
         */
        long count(int owner, boolean hits) { return shots.values().stream().filter(s -> s[0] == owner && (!hits || s[3] == 1)).count(); }
    }

    @Test
    void marlinBeatsSittingDuckAndReportsBothGuns() {
        Battle battle = new Battle("dorrirex.mega.Marlin*,sample.SittingDuck", 3);
        // Index 0 is the first robot in the battle string, Marlin here.
        assertEquals(3, battle.results[0].getFirsts());
        assertTrue(battle.results[0].getBulletDamage() > 0);
        Matcher report = Pattern.compile("(Main Gun|Anti-Adaptive Gun) Score: \\d+\\.\\d+").matcher(battle.output[0]);
        int reports = 0;
        while (report.find()) { reports++; }
        // Expects six score lines over three rounds, for either gun name.
        assertEquals(6, reports, battle.output[0].toString());
    }

    @Test
    void marlinTCFiresOnlyPowerThree() {
        Battle battle = new Battle("dorrirex.mega.MarlinTC*,sample.SittingDuck", 2);
        assertTrue(battle.count(0, false) > 10);
        // Each Marlin shot is either power 3, or had energy after firing plus power below 3,
        // meaning it held under 3 before firing.
        for (double[] shot : battle.shots.values()) { assertTrue(shot[0] != 0 || shot[1] == 3.0 || shot[2] + shot[1] < 3.0, "power " + shot[1]); }
    }

    @Test
    void movementDodgesTrackFire() {
        Battle battle = new Battle("dorrirex.mega.Marlin*,sample.TrackFire", 5);
        // At least four wins of five, with TrackFire hitting under a quarter of its shots.
        assertTrue(battle.results[0].getFirsts() >= 4);
        assertTrue(battle.count(1, true) < 0.25 * battle.count(1, false), battle.count(1, true) + " hits of " + battle.count(1, false));
    }
}
