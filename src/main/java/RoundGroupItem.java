// One interval of the program: work time, rest time and rounds, linked left/right.
public final class RoundGroupItem extends StandbyItem {
    NumericItem workTime;
    NumericItem restTime;
    NumericItem rounds;

    /**
     * Hands the three items to the parent as this row's parts, then links them work, rest, rounds
     * through nextPart and previousPart; only the links between these three are set here.
     */
    RoundGroupItem(AppContext context, ListScreen canvas, NumericItem workTime, NumericItem restTime, NumericItem rounds) {
        super(context, canvas, new ScreenItem[] { workTime, restTime, rounds });
        this.workTime = workTime;
        this.restTime = restTime;
        this.rounds = rounds;
        // The outer ends, workTime.previousPart and rounds.nextPart, are left as they were, so
        // this row's first and last parts keep whatever links they had before.
        workTime.nextPart = restTime;
        restTime.previousPart = workTime;
        restTime.nextPart = rounds;
        rounds.previousPart = restTime;
    }

    final void setRoundLabel(String text) {
        setLabel(text);
    }
}
