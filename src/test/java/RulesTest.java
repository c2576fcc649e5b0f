/*
 * Checks the rules the jobs depend on: digit entry that clamps values and moves on, an Options
 * menu whose entries depend on the selected row, preset records that come back unchanged after a
 * restart, and text wrapping at marked break points. Each test starts its own headless phone
 * through the Phone helper and reads private fields by reflection where no public accessor is
 * used.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// The rules the jobs rest on: digit entry, the menus that follow the selection, records, text wrap.
public class RulesTest {

    @Test
    public void digitEntryClampsAndMovesOn() throws Exception {
        Phone p = Phone.start();
        p.keys(Phone.LEFT_SOFT);
        // Two digits fill the minutes and two the seconds; 75 seconds is clamped to 59, so startup
        // is 99 * 60 + 59 = 5999 s, and the focus moves on to the work minutes.
        p.digits("9975");                 // startup: 99 minutes, 75 seconds -> 59
        // Four steps pass work seconds, rest minutes and rest seconds to reach the rounds.
        p.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT); // to the rounds
        p.digits("07");                   // rounds 7, then on to the warnings
        // DOWN at 0 does not wrap, so both the work warning's minutes and its seconds stay at 0.
        p.keys(Phone.DOWN, Phone.RIGHT, Phone.DOWN); // work warning seconds stay at 0
        p.app.stopAll();
        assertEquals(99 * 60 + 59, p.app.settings.prepSeconds);
        assertEquals(new Integer(7), p.app.settings.roundCounts.elementAt(0));
        assertEquals(0, p.app.settings.workBuzzAt);
        // Seven steps back pass every part between the warnings and the startup seconds.
        p.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT); // back to the startup seconds
        // UP at 59 leaves the seconds at 59, and the work time keeps its 20 s.
        p.keys(Phone.UP);                 // 59 seconds is the top
        p.app.stopAll();
        assertEquals(99 * 60 + 59, p.app.settings.prepSeconds);
        assertEquals(new Integer(20), p.app.settings.workSeconds.elementAt(0));
    }

    private static Vector menuOn(Phone p) {
        p.keys(Phone.LEFT_SOFT);
        // The labels are copied while the menu is open, before RIGHT_SOFT closes it, so that later
        // changes to the bar's vector do not reach the returned list.
        Vector labels = (Vector) ((Vector) Phone.field(Phone.field(p.current(), "commandBar"), "openLabels")).clone();
        p.keys(Phone.RIGHT_SOFT);
        return labels;
    }

    @Test
    public void optionsMenuFollowsTheSelectedRow() throws Exception {
        Phone p = Phone.start();
        p.keys(Phone.LEFT_SOFT);
        // The startup row offers Rename Item but not Delete Interval, since it is not an interval.
        Vector startup = menuOn(p);
        assertTrue(startup.contains("Rename Item"));
        assertFalse(startup.contains("Delete Interval"));
        // Two steps from the startup minutes reach interval 1, where Delete Interval appears.
        p.keys(Phone.RIGHT, Phone.RIGHT);
        assertTrue(menuOn(p).contains("Delete Interval"));
        p.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT); // to the warnings
        Vector warnings = menuOn(p);
        assertFalse(warnings.contains("Rename Item"));
        assertFalse(warnings.contains("Delete Interval"));

        // On a 176 by 120 screen, the second LEFT_SOFT opens the Options menu, and a tap on the
        // soft-key bar below its rows closes it and leaves openIds null.
        p = Phone.start("--resizableDevice", "176", "120"); // four rows of the Options menu fit
        p.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        p.tap(88, 110);                   // on the soft-key bar, below the shown rows
        assertTrue(p.current() instanceof MainScreen);
        assertNull(Phone.field(Phone.field(p.current(), "commandBar"), "openIds"));
    }

    @Test
    public void presetRecordsComeBackTheSameAfterRestart() throws Exception {
        Phone p = Phone.start();
        Preferences preset = new Preferences();
        preset.name = "Mixed";
        preset.startupName = "Warm up";
        preset.prepSeconds = 15;
        // addSet takes the work time, its name, the rest time, its name, the rounds and their
        // name; null names are kept, as the second interval shows.
        preset.addSet(45, "Squats", 15, null, 3, "Sets");
        preset.addSet(30, null, 0, "Walk", 0, null);
        preset.endsWithRest = true;
        preset.workBuzzAt = 5;
        preset.restBuzzAt = 3;
        preset.workSound = "Tibetian bell";
        preset.workRepeat = 3;
        preset.finishRepeat = 2;
        preset.volume = 0;
        preset.vibrate = true;
        p.app.presets.addElement(preset);
        p.app.savePresets();
        // Searches by name because the saved preset sits among the six others; if "Mixed" does not
        // come back, back stays null and the comparison below throws.
        p = p.exit().restart();
        Preferences back = null;
        for (int i = 0; i < p.app.presets.size(); i++) {
            if (((Preferences) p.app.presets.elementAt(i)).name.equals("Mixed")) {
                back = (Preferences) p.app.presets.elementAt(i);
            }
        }
        // The records written before and after the restart must be byte for byte the same.
        assertArrayEquals(preset.toRecords(), back.toRecords());
        assertEquals("Tibetian bell", back.workSound);
        assertNull(back.workNames.elementAt(1));
        assertEquals(7, p.app.presets.size());
    }

    @Test
    public void wrapBreaksAtMarksWithoutShowingThem() throws Exception {
        Phone.start();
        javax.microedition.lcdui.Font f = Palette.defaultFont();
        // Backslashes mark where a line may break; the test requires that none of them is ever
        // shown.
        String text = "Use your four\\-\\ways na\\vi\\ga\\ti\\on but\\tons";
        // Each line must fit in the width of "Use your fo" plus 2 pixels.
        Vector lines = Draw.wrapText(text, f, f.stringWidth("Use your fo") + 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, f.stringWidth(line) <= f.stringWidth("Use your fo") + 2);
            assertEquals(-1, line.indexOf('\\'));
            // A line ending in "-" is a break inside a word, so the hyphen is dropped and no space
            // is added; other lines are joined with a space.
            joined.append(line.endsWith("-") && i < lines.size() - 1 ? line.substring(0, line.length() - 1) : line + " ");
        }
        assertTrue(lines.size() > 2);
        assertEquals("Use your four-ways navigation buttons", joined.toString().trim());
    }
}
