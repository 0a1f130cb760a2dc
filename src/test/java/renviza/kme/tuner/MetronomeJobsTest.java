/*
 * Drives MainActivity's metronome mode under Robolectric: switching to it and back, the settings
 * buttons and their bounds, presets, holding a button, and the beat grid lighting as ticks arrive.
 * Ticks are sent as floats to the heavy_a receiver, and a listener on five receivers records what
 * the activity sends to Pd, in order, into sent. Numbers shown on screen are read back from the
 * resource names of the digit buttons' backgrounds, so the asserts check what is displayed.
 */
package renviza.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.kme.baglamatuner.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetronomeJobsTest {

    /**
     * LIT is the colour of the cell being played; DARK is an idle cell within the current beats.
     */
    private static final int LIT = Color.rgb(0, 73, 255);
    private static final int DARK = Color.rgb(50, 55, 65);

    /**
     * Each recorded message reads receiver=value, or just the receiver for a bang.
     */
    private final List<String> sent = new ArrayList<>();

    @After
    public void awaitPd() {
        AppHost.awaitPd();
    }

    private MainActivity metronome() {
        MainActivity app = AppHost.start();
        // The mode switch comes before the listener is added, so only later messages are recorded.
        shadowOf(app).clickMenuItem(R.id.action_metronome);
        PdListener log = new PdListener.Adapter() {
            @Override
            public void receiveFloat(String s, float x) {
                sent.add(s + "=" + x);
            }

            @Override
            public void receiveBang(String s) {
                sent.add(s);
            }
        };
        for (String name : new String[]{"bpm_a", "sub_a", "onOff_a", "midinote", "trigger"}) {
            app.pdDispatcher.addListener(name, log);
        }
        return app;
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static int cell(MainActivity app, int beat, int sub) {
        return ((ColorDrawable) app.beatGridButtons[beat][sub].getBackground()).getColor();
    }

    private static void beat(float tick) {
        // In the traced test, 0 lights the next beat's first cell and 1 lights that beat's second
        // cell.
        PdBase.sendFloat("heavy_a", tick);
    }

    private static void click(View v, int times) {
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
    }

    private static String digits(ImageButton... buttons) {
        StringBuilder s = new StringBuilder();
        for (ImageButton b : buttons) {
            String name = b.getResources().getResourceEntryName(res(b.getBackground()));
            // A four-character prefix is dropped to leave the digit, and num_empty is a blank
            // place, so 25 on three digits reads " 25".
            s.append(name.equals("num_empty") ? " " : name.substring(4));
        }
        return s.toString();
    }

    /**
     * Returns the latest message for that receiver, or null if it got none.
     */
    private String last(String name) {
        String found = null;
        for (String m : sent) {
            found = m.startsWith(name + "=") ? m : found;
        }
        return found;
    }

    private static void hold(MainActivity app, View button) throws InterruptedException {
        // The button is held for 350 ms of real time so that several repeats can fire before the
        // release.
        app.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
        app.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuSwapsTunerAndMetronomeViewsAndIcon() {
        MainActivity app = AppHost.start();
        shadowOf(app).clickMenuItem(R.id.action_metronome);
        // The icon becomes the tuning fork, the first picker goes, and the default fourth beat's
        // cell is shown.
        assertEquals(R.drawable.ic_tuning_fork, res(app.optionsMenu.getItem(0).getIcon()));
        assertEquals(View.GONE, app.pickerLists[0].getVisibility());
        assertEquals(View.VISIBLE, app.metronomeButton.getVisibility());
        assertTrue(app.beatGridButtons[3][0].isShown());
        shadowOf(app).clickMenuItem(R.id.action_metronome);
        assertEquals(R.drawable.ic_metronome, res(app.optionsMenu.getItem(0).getIcon()));
        assertEquals(View.VISIBLE, app.pickerLists[0].getVisibility());
        assertEquals(View.GONE, app.metronomeButton.getVisibility());
        // Back in the tuner, the grid cells are taken out of the layout, not just hidden.
        assertNull(app.beatGridButtons[0][0].getParent());
    }

    @Test
    public void runningLightsBeatsClicksCountsAndStopResets() {
        MainActivity app = metronome();
        // Cancelled so the timer moves only when the task is run by hand below.
        app.tickTask.cancel();
        click(app.beatsDownButton, 2);
        app.subdivisionPlusButton.performClick();
        app.metronomeButton.performClick();
        // Beats 4 - 2 = 2 and subdivision 2 reach Pd only at the start, as bpm, sub, then onOff.
        assertEquals("[bpm_a=120.0, sub_a=2.0, onOff_a=1.0]", sent.toString());
        sent.clear();
        // With 2 beats of 2: 0 lights cell 0,0 and swings right; 1 lights 0,1; the next 0 darkens
        // beat 0, dims 0,1, lights beat 1 and swings left. Each tick sends a midinote, 81 on a
        // beat or 69 on a subdivision, then a trigger.
        beat(0);
        assertEquals(LIT, cell(app, 0, 0));
        assertEquals(R.drawable.metronome_right, res(app.metronomeButton.getBackground()));
        beat(1);
        assertEquals(Color.rgb(133, 206, 255), cell(app, 0, 1));
        beat(0);
        assertEquals(DARK, cell(app, 0, 0));
        assertEquals(Color.rgb(103, 112, 134), cell(app, 0, 1));
        assertEquals(LIT, cell(app, 1, 0));
        assertEquals(R.drawable.metronome_left, res(app.metronomeButton.getBackground()));
        assertEquals("[midinote=81.0, trigger, midinote=69.0, trigger, midinote=81.0, trigger]", sent.toString());
        // With 2 beats, the next 0 wraps back to beat 0.
        beat(0);
        assertEquals(LIT, cell(app, 0, 0));
        assertEquals(DARK, cell(app, 1, 0));
        app.tickTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", app.timerText.getText().toString());
        // Stopping sends onOff 0, clears the light, centres the pendulum and zeroes the timer;
        // restarting begins again at beat 0.
        app.metronomeButton.performClick();
        assertEquals("onOff_a=0.0", last("onOff_a"));
        assertEquals(DARK, cell(app, 0, 0));
        assertEquals(R.drawable.metronome_center, res(app.metronomeButton.getBackground()));
        assertEquals("00:00", app.timerText.getText().toString());
        app.metronomeButton.performClick();
        beat(0);
        assertEquals(LIT, cell(app, 0, 0));
    }

    @Test
    public void settingsShowOnDigitsAndBpmMovesLedAndTempoMark() {
        MainActivity app = metronome();
        // 121 lies in preset 13's span of 120 to 156 but is not its bpm, so the LED is off while
        // the tempo mark shows.
        app.bpmUpButton.performClick();
        assertEquals("121", digits(app.bpmDigitButtons));
        assertEquals("bpm_a=121.0", last("bpm_a"));
        assertEquals(View.GONE, app.ledGreenButtons[13].getVisibility());
        assertEquals(View.VISIBLE, app.tempoMarkButtons[13].getVisibility());
        // Preset 0 sets 25, shows its LED and mark, and hides mark 13.
        app.presetButtons[0].performClick();
        assertEquals(" 25", digits(app.bpmDigitButtons));
        assertEquals(View.VISIBLE, app.ledGreenButtons[0].getVisibility());
        assertEquals(View.VISIBLE, app.tempoMarkButtons[0].getVisibility());
        assertEquals(View.GONE, app.tempoMarkButtons[13].getVisibility());
        app.beatsUpButton.performClick();
        app.subdivisionPlusButton.performClick();
        assertEquals(" 5", digits(app.beatDigitButtons));
        assertEquals("2", digits(app.subdivisionDigitImage));
        assertTrue(app.beatGridButtons[4][1].isShown());
        // Note value 4 doubles to 8, and Pd gets 25 × 8 / 4 = 50.
        app.noteValueUpButton.performClick();
        assertEquals(" 8", digits(app.noteValueDigitButtons));
        assertEquals("bpm_a=50.0", last("bpm_a"));
    }

    @Test
    public void holdingBpmUpRepeatsUntilReleased() throws InterruptedException {
        MainActivity app = metronome();
        hold(app, app.bpmUpButton);
        int bpm = app.layoutSpec.beatState.bpm;
        // From 120, at least two steps must have passed; 250 ms after the release the value must
        // not move.
        assertTrue(bpm >= 122);
        assertEquals(String.valueOf(bpm), digits(app.bpmDigitButtons));
        assertEquals("bpm_a=" + bpm + ".0", last("bpm_a"));
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bpm, app.layoutSpec.beatState.bpm);
    }

    @Test
    public void presetSendsBpmScaledByNoteValue() {
        MainActivity app = metronome();
        app.noteValueUpButton.performClick();
        // Preset 3 sets 60; at note value 8, Pd gets 60 × 8 / 4 = 120.
        app.presetButtons[3].performClick();
        assertEquals("bpm_a=120.0", last("bpm_a"));
    }

    @Test
    public void settingsStayWithinTheirBounds() throws InterruptedException {
        MainActivity app = metronome();
        // Preset 17 sets 200, and 51 steps plus a hold cap at 250; from 25, six steps down cap at
        // 20.
        app.presetButtons[17].performClick();
        click(app.bpmUpButton, 51);
        hold(app, app.bpmUpButton);
        assertEquals("250", digits(app.bpmDigitButtons));
        assertEquals("bpm_a=250.0", last("bpm_a"));
        app.presetButtons[0].performClick();
        click(app.bpmDownButton, 6);
        hold(app, app.bpmDownButton);
        assertEquals(" 20", digits(app.bpmDigitButtons));
        // Beats 4 + 13 cap at 16 and subdivision 1 + 4 at 4, the grid's far corner; 16 and 4
        // presses bring both back to 1.
        click(app.beatsUpButton, 13);
        click(app.subdivisionPlusButton, 4);
        assertEquals("16", digits(app.beatDigitButtons));
        assertEquals("4", digits(app.subdivisionDigitImage));
        assertTrue(app.beatGridButtons[15][3].isShown());
        click(app.beatsDownButton, 16);
        click(app.subdivisionMinusButton, 4);
        assertEquals(" 1", digits(app.beatDigitButtons));
        assertEquals("1", digits(app.subdivisionDigitImage));
        // Note value doubles from 4 to 8 to 16 and holds there; four presses down halve it to 2
        // and it holds there.
        click(app.noteValueUpButton, 3);
        assertEquals("16", digits(app.noteValueDigitButtons));
        click(app.noteValueDownButton, 4);
        assertEquals(" 2", digits(app.noteValueDigitButtons));
    }

    @Test
    public void gridChangesAndLeavingStopTheMetronomeButABoundPressDoesNot() {
        MainActivity app = metronome();
        app.metronomeButton.performClick();
        // While running, a subdivision press at the minimum changes nothing and the metronome
        // stays on, but a beats change stops it.
        app.subdivisionMinusButton.performClick();
        assertEquals("onOff_a=1.0", last("onOff_a"));
        app.beatsUpButton.performClick();
        assertEquals("onOff_a=0.0", last("onOff_a"));
        app.metronomeButton.performClick();
        // A note value change stops it too, and so does leaving metronome mode.
        app.noteValueDownButton.performClick();
        assertEquals("onOff_a=0.0", last("onOff_a"));
        app.metronomeButton.performClick();
        shadowOf(app).clickMenuItem(R.id.action_metronome);
        assertEquals("onOff_a=0.0", last("onOff_a"));
    }
}
