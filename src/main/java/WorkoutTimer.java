/*
 * Runs a workout countdown as a TimerTask, where each run call advances a preparation phase (0), a
 * work phase (1) or a rest phase (2) by one tick. Each tick it updates the TimerCanvas and sends
 * tones, vibration, backlight flashes or alerts through Notifier and Display. Durations, names and
 * round counts for each set come from index setIndex - 1 of the Preferences vectors, loaded by
 * loadCurrentSet, and roundIndex counts rounds within the set. nextStep and stepBack let the user
 * skip by rewriting phase, round and set directly. finish stops the MIDlet's timer and shows the
 * screen given at construction.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class WorkoutTimer extends TimerTask {

    private Preferences program;
    private Notifier notifier;
    private TimerCanvas view;
    /**
     * 0 is preparation, 1 is work and 2 is rest; setPhase keeps the view's round length in step
     * with it.
     */
    private int phase;
    private int phaseTimeLeft;
    /**
     * Work and rest countdowns start at the full length, are shown, then decremented, and reset
     * once they drop below zero.
     */
    private int workCountdown;
    private int restCountdown;
    private int prepSeconds;
    private int workSeconds;
    private String workName;
    private int restSeconds;
    private String restName;
    private int repeatCount;
    /**
     * setIndex and roundIndex are 1-based; setCount is the length of program.workSeconds.
     */
    private int setIndex;
    private int setCount;
    private int roundIndex;
    private int elapsedSeconds;
    /**
     * Counts completed unpaused ticks, including preparation, and paces the standby reminder.
     */
    private int tickCount;
    private Display display;
    private Displayable returnScreen;
    private boolean paused = false;
    private MITT midlet;

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    public final void nextStep() {
        // On the last round of the last set, skipping does nothing during rest, or during work
        // when no trailing rest will follow.
        if (roundIndex == repeatCount) {
            if (setIndex == setCount) {
                if ((phase == 1) && (!program.endsWithRest || restSeconds == 0)) {
                    return;
                }
                if (phase == 2) {
                    return;
                }
            } else {
                // On the last round of an earlier set, skipping from rest, or from work when the
                // work length is zero, jumps straight to work in round 1 of the next set.
                if (phase == 2 || (phase == 1 && workSeconds == 0)) {
                    nextSet();
                    showRound(roundIndex);
                    return;
                }
            }
        }
        // Every countdown is reset so the phase entered below starts at its full length.
        phaseTimeLeft = program.prepSeconds;
        workCountdown = workSeconds;
        restCountdown = restSeconds;
        switch (phase) {
            case 0:
                if (workSeconds > 0) {
                    setPhase(1);
                } else {
                    setPhase(2);
                }
                break;
            case 1:
                if (restSeconds > 0) {
                    setPhase(2);
                } else {
                    roundIndex++;
                    showRound(roundIndex);
                }
                break;
            case 2:
                roundIndex++;
                showRound(roundIndex);
                if (workSeconds > 0) {
                    setPhase(1);
                }
                break;
        }
        // A round index one past repeatCount means the set is over; for example with repeatCount
        // 3, roundIndex 4 moves on to set 2, round 1, unless this is the last set.
        if (roundIndex - 1 == repeatCount && repeatCount != 0) {
            if (setIndex == setCount) {
                return;
            }
            nextSet();
            showRound(roundIndex);
        }
    }

    /**
     * Moves back one round, landing in rest; from round 1 it goes back to preparation in set 1, or
     * otherwise loads the previous set at its last round, in rest if that set has one, else in
     * work.
     */
    private void retreat() {
        roundIndex--;
        if (roundIndex == 0) {
            roundIndex = 1;
            if (setIndex == 1) {
                setPhase(0);
            } else if (setIndex != 1) {
                setIndex--;
                loadCurrentSet();
                roundIndex = repeatCount;
                if (restSeconds > 0) {
                    setPhase(2);
                } else {
                    setPhase(1);
                }
            }
        } else {
            setPhase(2);
        }
        showRound(roundIndex);
    }

    public final void stepBack() {
        switch (phase) {
            case 0:
                phaseTimeLeft = prepSeconds;
                workCountdown = workSeconds;
                restCountdown = restSeconds;
                break;
            case 1:
                // Since run decrements right after showing, a countdown at full length or one
                // below means the phase has just begun, so this steps to the previous phase;
                // otherwise the current phase restarts. For example, with workSeconds 30, a
                // countdown of 29 retreats, while 20 restarts at 30.
                if (workCountdown == workSeconds || workCountdown == workSeconds - 1) {
                    retreat();
                } else {
                    phaseTimeLeft = prepSeconds;
                    workCountdown = workSeconds;
                    restCountdown = restSeconds;
                }
                break;
            case 2:
                if (restCountdown == restSeconds || restCountdown == restSeconds - 1) {
                    if (workSeconds > 0) {
                        setPhase(1);
                    } else {
                        retreat();
                    }
                }
                phaseTimeLeft = prepSeconds;
                workCountdown = workSeconds;
                restCountdown = restSeconds;
                break;
        }
    }

    /**
     * Starts in preparation on set 1, round 1, using element 0 of each Preferences vector; null
     * names fall back to defaults. setPhase(0) can run before workSeconds is read because phase 0
     * uses program.prepSeconds.
     */
    WorkoutTimer(TimerCanvas view, Displayable prevScreen, Display d, MITT midlet, Preferences program, Notifier notifier) {
        this.program = program;
        this.notifier = notifier;
        this.view = view;
        returnScreen = prevScreen;
        this.display = d;
        this.midlet = midlet;
        setPhase(0);
        workSeconds = ((Integer) this.program.workSeconds.elementAt(0)).intValue();
        if ((workName = (String) this.program.workNames.elementAt(0)) == null) {
            workName = "Workout";
        }
        restSeconds = ((Integer) this.program.restSeconds.elementAt(0)).intValue();
        if ((restName = (String) this.program.restNames.elementAt(0)) == null) {
            restName = "Rest";
        }
        phaseTimeLeft = this.program.prepSeconds;
        prepSeconds = phaseTimeLeft;
        workCountdown = workSeconds;
        restCountdown = restSeconds;
        repeatCount = ((Integer) this.program.roundCounts.elementAt(0)).intValue();
        roundIndex = 1;
        showRound(roundIndex);
        elapsedSeconds = 0;
        tickCount = 0;
        setIndex = 1;
        // The name, rest and round vectors are indexed up to setCount - 1, so they need at least
        // as many elements as workSeconds.
        setCount = this.program.workSeconds.size();
    }

    /**
     * Passes the full length of the new phase to the view; with no view only the phase number
     * changes.
     */
    private void setPhase(int newPhase) {
        phase = newPhase;
        if (view == null) {
            return;
        }
        switch (phase) {
            case 0:
                view.setRoundLength(program.prepSeconds);
                break;
            case 1:
                view.setRoundLength(workSeconds);
                break;
            case 2:
                view.setRoundLength(restSeconds);
                break;
        }
    }

    /**
     * Resets the work and rest countdowns for the new set but leaves phaseTimeLeft alone.
     */
    private void loadCurrentSet() {
        prepSeconds = program.prepSeconds;
        workSeconds = ((Integer) program.workSeconds.elementAt(setIndex - 1)).intValue();
        workCountdown = workSeconds;
        workName = (String) program.workNames.elementAt(setIndex - 1);
        if (workName == null) {
            workName = "Workout";
        }
        restSeconds = ((Integer) program.restSeconds.elementAt(setIndex - 1)).intValue();
        restCountdown = restSeconds;
        restName = (String) program.restNames.elementAt(setIndex - 1);
        if (restName == null) {
            restName = "Rest";
        }
        repeatCount = ((Integer) program.roundCounts.elementAt(setIndex - 1)).intValue();
    }

    private void nextSet() {
        setIndex++;
        roundIndex = 1;
        setPhase(1);
        loadCurrentSet();
    }

    /**
     * A tick returns at once while paused, so nothing counts down.
     */
    public final void run() {
        if (paused) {
            return;
        }
        if (view != null) {
            view.setElapsedSeconds(elapsedSeconds);
        }
        // Standby reminder: only in backlight mode 0, every standbyRepeat ticks (30 gives ticks
        // 30, 60 and so on), and never inside a work or rest buzz window; program.backlight
        // selects a tone, a short alert or a backlight flash.
        if (program.getBacklightMode() == 0 && tickCount > 0 && program.standbyRepeat > 0 && tickCount % program.standbyRepeat == 0 && (phase != 1 || workCountdown >= program.workBuzzAt) && (phase != 2 || restCountdown >= program.restBuzzAt)) {
            switch (program.backlight) {
                case 1:
                    playTone(0);
                    break;
                case 2:
                    playTone(1);
                    break;
                case 3:
                    Alert dialog = new Alert("Wake up!", "Wake up!", null, AlertType.INFO);
                    dialog.setTimeout(500);
                    display.setCurrent(dialog, view);
                    break;
                case 4:
                    display.flashBacklight(0);
                    break;
                case 5:
                    display.flashBacklight(1);
                    break;
                case 6:
                    display.flashBacklight(Integer.MAX_VALUE);
                    break;
            }
        }
        switch (phase) {
            case 0:
                // With zero preparation the tick moves straight on to work and runs again, so the
                // tick is not lost.
                if (program.prepSeconds == 0) {
                    setPhase(1);
                    run();
                    return;
                }
                showCounter(program.prepSeconds, phaseTimeLeft);
                showLabel("get ready...", phaseTimeLeft);
                // Shown before the decrement, so preparation shows every value from prepSeconds
                // down to 0: a prepSeconds of 3 shows 3, 2, 1, 0 and switches to work on the fifth
                // tick.
                phaseTimeLeft--;
                if (phaseTimeLeft < 0) {
                    phaseTimeLeft = program.prepSeconds;
                    setPhase(1);
                    if (workSeconds > 0) {
                        alertWorkStart();
                    } else if (restSeconds > 0) {
                        alertRestStart();
                    }
                    // The recursive call shows the new phase in this same tick; only the innermost
                    // call reaches the view repaint and counter updates at the end, so they happen
                    // once per tick.
                    run();
                    return;
                }
                break;
            case 1:
                if (workSeconds == 0) {
                    setPhase(2);
                    run();
                    return;
                }
                // Warning buzz when the countdown reaches workBuzzAt; the flash lasts the
                // remaining seconds in milliseconds, and an alarm alert stands in if the notifier
                // reports false.
                if (program.workBuzzAt > 0 && workCountdown == program.workBuzzAt) {
                    if (program.flashing) {
                        display.flashBacklight(1000 * program.workBuzzAt);
                    }
                    if (program.vibrate) {
                        display.vibrate(1000);
                    }
                    if (!notifier.playWorkBuzz(1)) {
                        Alert dialog = new Alert("Buzz!");
                        dialog.setType(AlertType.ALARM);
                        dialog.setTimeout(500);
                        display.setCurrent(dialog, view);
                    }
                }
                showCounter(workSeconds, workCountdown);
                // The "#set/sets" suffix appears only when there is more than one set.
                if (setCount == 1) {
                    showLabel(workName + " ", workCountdown);
                } else {
                    showLabel(workName + " #" + setIndex + "/" + setCount, workCountdown);
                }
                workCountdown--;
                if (workCountdown < 0) {
                    workCountdown = workSeconds;
                    setPhase(2);
                    // The end-of-work alert is skipped on the last round of the last set unless
                    // the program ends with rest, because the rest case then finishes the workout.
                    if (roundIndex != repeatCount || setIndex != setCount || (setIndex == setCount && program.endsWithRest)) {
                        if (restSeconds > 0) {
                            alertRestStart();
                        } else if (workSeconds > 0) {
                            alertWorkStart();
                        }
                    }
                    run();
                    return;
                }
                break;
            case 2:
                // On the last round, rest continues only if the program ends with a non-zero rest
                // or more sets remain; otherwise the workout finishes here. The empty branch just
                // falls through.
                if (roundIndex == repeatCount && repeatCount != 0) {
                    if ((program.endsWithRest && restSeconds > 0) || setIndex != setCount) {
                    } else {
                        finish(true);
                        return;
                    }
                }
                // A zero rest skips straight to the next round, the next set, or the finish.
                if (restSeconds == 0) {
                    setPhase(1);
                    if (roundIndex == repeatCount && repeatCount != 0) {
                        if (setIndex == setCount) {
                            finish(true);
                            return;
                        } else {
                            nextSet();
                        }
                    } else {
                        roundIndex++;
                    }
                    showRound(roundIndex);
                    run();
                    return;
                }
                if (program.restBuzzAt > 0 && restCountdown == program.restBuzzAt) {
                    if (program.flashing) {
                        display.flashBacklight(1000 * program.restBuzzAt);
                    }
                    if (program.vibrate) {
                        display.vibrate(1000);
                    }
                    if (!notifier.playRestBuzz(1)) {
                        Alert dialog = new Alert("Buzz!");
                        dialog.setType(AlertType.ALARM);
                        dialog.setTimeout(500);
                        display.setCurrent(dialog, view);
                    }
                }
                showCounter(restSeconds, restCountdown);
                if (setCount == 1) {
                    showLabel(restName + " ", restCountdown);
                } else {
                    showLabel(restName + " #" + setIndex + "/" + setCount, restCountdown);
                }
                restCountdown--;
                // Rest over: with repeatCount 3, roundIndex becomes 4, which finishes the last set
                // or starts the next set at round 1.
                if (restCountdown < 0) {
                    roundIndex++;
                    if (roundIndex == repeatCount + 1 && setIndex == setCount && setCount != 0) {
                        finish(true);
                        return;
                    }
                    if (roundIndex == repeatCount + 1) {
                        nextSet();
                    }
                    restCountdown = restSeconds;
                    setPhase(1);
                    showRound(roundIndex);
                    // Each new round announces work even if its work length is zero; the work case
                    // then moves on to rest.
                    alertWorkStart();
                    run();
                    return;
                }
                break;
        }
        if (view != null) {
            // labelMode counts down one per tick; when it hits zero the round number replaces the
            // label.
            if (view.labelMode > 0) {
                view.labelMode--;
                if (view.labelMode == 0) {
                    view.setRoundNumber(roundIndex);
                }
            }
            view.repaint();
        }
        // Elapsed time excludes preparation.
        if (phase != 0) {
            elapsedSeconds++;
        }
        tickCount++;
        // The backlight setting is reapplied whenever elapsedSeconds is a multiple of 5 outside
        // buzz windows; during preparation elapsedSeconds stays 0, so this happens every tick.
        if (elapsedSeconds % 5 == 0 && (phase != 1 || workCountdown >= program.workBuzzAt) && (phase != 2 || restCountdown >= program.restBuzzAt)) {
            program.setBacklight(program.backlight);
        }
        System.gc();
    }

    /**
     * Vibrates, then plays the work-start sound workRepeat times; if the notifier reports false it
     * vibrates again and shows a half-second alarm alert over the view.
     */
    private void alertWorkStart() {
        if (program.vibrate) {
            display.vibrate(3000);
        }
        if (!notifier.playWorkStart(program.workRepeat)) {
            if (program.vibrate) {
                display.vibrate(3000);
            }
            Alert dialog = new Alert("Time up!");
            dialog.setType(AlertType.ALARM);
            dialog.setTimeout(500);
            display.setCurrent(dialog, view);
        }
    }

    private void alertRestStart() {
        if (program.vibrate) {
            display.vibrate(3000);
        }
        if (!notifier.playRestStart(program.restRepeat)) {
            if (program.vibrate) {
                display.vibrate(3000);
            }
            Alert dialog = new Alert("Time up!");
            dialog.setType(AlertType.ALARM);
            dialog.setTimeout(500);
            display.setCurrent(dialog, view);
        }
    }

    private void playTone(int tone) {
        notifier.playTone(tone);
    }

    /**
     * The view shows elapsed time within the phase, total minus countdown: a total of 30 with
     * countdown 30 shows 0. The total is sent only when it changes.
     */
    private void showCounter(int total, int countdown) {
        if (view == null) {
            return;
        }
        if (view.getTotal() != total) {
            view.setTotal(total);
        }
        view.setElapsed(total - countdown);
    }

    private void showRound(int round) {
        if (view == null) {
            return;
        }
        view.setRoundNumber(round);
    }

    private void showLabel(String text, int seconds) {
        if (view == null) {
            return;
        }
        // green while getting ready, red during work, blue during rest
        int color = 0x77ff77;
        if (phase == 1) {
            color = 0xff7777;
        }
        if (phase == 2) {
            color = 0x7777ff;
        }
        view.setLabel(text, seconds, color);
    }

    /**
     * Cancels and clears the MIDlet's timer so no further ticks arrive; only a completed workout
     * gets the finish signal. Every path then sets backlight 10 and returns to the screen given at
     * construction.
     */
    public final void finish(boolean finishedAll) {
        if (midlet.timer != null) {
            midlet.timer.cancel();
            midlet.timer = null;
        }
        if (finishedAll) {
            if (program.vibrate) {
                display.vibrate(3000);
            }
            if (!notifier.playFinish(program.finishRepeat)) {
                if (program.vibrate) {
                    display.vibrate(3000);
                }
                Alert dialog = new Alert("Time up!");
                dialog.setType(AlertType.ALARM);
                dialog.setTimeout(500);
                display.setCurrent(dialog, view);
            }
        }
        program.setBacklight(10);
        System.gc();
        display.setCurrent(returnScreen);
    }
}
