/*
 * Builds a WorkoutTimer directly on the app's screens and notifier and drives it by hand,
 * recording phase, interval and round after each tick, step forward or step back. Programs are
 * copied from the app's settings and then given short times, so that whole workouts fit in a dozen
 * operations and the traces can be compared as strings.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The timer's phases (0 get ready, 1 work, 2 rest), rounds and intervals, tick by tick.
public class WorkoutTimerTest {

    // Runs the ops (t tick, n step forward, b step back) and lists phase/interval/round after each.
    private static String trace(Phone p, Preferences program, String ops) {
        // A cancelled Timer is installed so p.app.timer is not null; the WorkoutTimer clears it
        // when the workout ends, which the loop and the "end" entry detect.
        p.app.timer = new java.util.Timer();
        p.app.timer.cancel();
        WorkoutTimer t = new WorkoutTimer(p.app.getTimerCanvas(), p.app.getMainScreen(), p.display(), p.app, program, p.app.notifier);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < ops.length() && p.app.timer != null; i++) {
            char op = ops.charAt(i);
            if (op == 't') {
                t.run();
            } else if (op == 'n') {
                t.nextStep();
            } else {
                t.stepBack();
            }
            // Entries read phase/interval/round, with interval and round counted from 1, for
            // example "2/1/2" for the rest of interval 1, round 2.
            out.append(p.app.timer == null ? "end" : Phone.intField(t, "phase") + "/" + Phone.intField(t, "setIndex") + "/" + Phone.intField(t, "roundIndex") + " ");
        }
        return out.toString();
    }

    // get ready 2 s; interval 1: work 2 s, rest 1 s, 2 rounds; interval 2: work 1 s, rest 2 s, 1 round
    private static Preferences twoIntervals(Phone p, boolean lastRoundRest) {
        Preferences program = new Preferences();
        program.copyFrom(p.app.settings);
        program.prepSeconds = 2;
        // Interval 1 has 2 s of work, 1 s of rest and 2 rounds; interval 2 has 1 s of work, 2 s of
        // rest and 1 round.
        program.addSet(2, null, 1, null, 2, null);
        program.addSet(1, null, 2, null, 1, null);
        program.endsWithRest = lastRoundRest;
        return program;
    }

    @Test
    public void phasesRoundsAndIntervalsFollowTheProgram() throws Exception {
        Phone p = Phone.start();
        // Two ticks of get ready, then work, rest, work and rest for interval 1, then interval 2's
        // 1 s of work ends the workout with no final rest; the ops after "end" are not run.
        assertEquals("0/1/1 0/1/1 1/1/1 1/1/1 2/1/1 1/1/2 1/1/2 2/1/2 1/2/1 end",
                trace(p, twoIntervals(p, false), "tttttttttttt"));
        p.settle();
        assertSame(p.app.getMainScreen(), p.current());
    }

    @Test
    public void lastRoundRestRunsTheFinalRest() throws Exception {
        Phone p = Phone.start();
        // With endsWithRest, interval 2's 2 s of rest run for two ticks before the end.
        assertEquals("0/1/1 0/1/1 1/1/1 1/1/1 2/1/1 1/1/2 1/1/2 2/1/2 1/2/1 2/2/1 2/2/1 end",
                trace(p, twoIntervals(p, true), "tttttttttttttt"));
    }

    @Test
    public void zeroRestGoesStraightToTheNextRound() throws Exception {
        Phone p = Phone.start();
        Preferences program = new Preferences();
        program.copyFrom(p.app.settings);
        program.prepSeconds = 1;
        program.setTiming(2, 0, 3);
        // With 0 s of rest, each round goes straight from work to the next round's work, and no
        // rest entry appears.
        assertEquals("0/1/1 1/1/1 1/1/1 1/1/2 1/1/2 1/1/3 1/1/3 end", trace(p, program, "tttttttttt"));
        program.setTiming(2, 0, 2);
        program.addSet(1, null, 1, null, 1, null);
        assertEquals("0/1/1 1/1/1 1/1/1 1/1/2 1/1/2 1/2/1 end", trace(p, program, "tttttttttt"));
    }

    /**
     * Each step forward moves to the next phase across intervals and stops at interval 2's work;
     * each step back retraces the phases and stops at get ready.
     */
    @Test
    public void stepForwardAndBackCrossIntervals() throws Exception {
        Phone p = Phone.start();
        assertEquals("1/1/1 2/1/1 1/1/2 2/1/2 1/2/1 1/2/1 2/1/2 1/1/2 2/1/1 1/1/1 0/1/1 0/1/1 ",
                trace(p, twoIntervals(p, false), "nnnnnnbbbbbb"));
    }
}
