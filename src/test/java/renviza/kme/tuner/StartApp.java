/*
 * Builds one text report of the started tuner screen under Robolectric and prints it: the
 * subtitle, both picker middle rows, every note and mode button label, and whether Pd is bound. It
 * asserts nothing, so it fails only if startup or a lookup throws.
 */
package renviza.kme.tuner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launches MainActivity as the host does and prints what the tuner screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity app = AppHost.start();
        StringBuilder out = new StringBuilder();
        out.append("subtitle: ").append(app.getActionBar().getSubtitle()).append('\n');
        // Only lists 0 and 1 are read; the tuner tests expect the mode list and the tuning list
        // there.
        out.append("pickers: ").append(AppHost.middleRow(app.pickerLists[0])).append(" | ")
                .append(AppHost.middleRow(app.pickerLists[1])).append('\n');
        out.append("note buttons:");
        for (int i = 0; i < app.noteButtons.length; i++) {
            out.append(' ').append(app.noteButtons[i].getText());
        }
        out.append("\nstrings:");
        for (int i = 0; i < app.modeRadioButtons.length; i++) {
            out.append(' ').append(app.modeRadioButtons[i].getText());
        }
        // This prints true once startup has bound the Pd service.
        out.append("\nPd service bound: ").append(app.pdService != null);
        System.out.println(out);
    }
}
