/*
 * Checks the tuning rules on their own, without launching the activity: selecting an instrument's
 * tune model, the ScaleMeter's cents labels and needle, note naming, measuring a heard pitch
 * against A4, and PitchTracker's three states.
 */
package app.tuning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renviza.kme.tuner.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TuningRulesTest {

    @Test
    public void selectTuneModelCopiesTheModeAndFallsBackToModeOne() {
        TuningInstrument instrument = new TuningInstrument();
        // The test zeroes a note in the state after selecting mode 8, and tuneData[8] must still
        // read 55, so the selection must not hand the state the table's own arrays.
        instrument.SelectTuneModel(8);
        assertEquals(8, instrument.mode);
        assertEquals("Variant A-1", instrument.state.groupNames[2]);
        instrument.state.midiNotes[1][0] = 0;
        assertEquals(55, TuningInstrument.tuneData[8][1][0], 0);
        // Selecting mode modeCount must fall back to mode 1 and load mode 1's notes.
        instrument.SelectTuneModel(instrument.modeCount);
        assertEquals(1, instrument.mode);
        assertArrayEquals(TuningInstrument.tuneData[1][1], instrument.state.midiNotes[1], 0);
    }

    @Test
    public void scaleMeterGivesCentsAndPinsTheNeedleOutsideItsWindow() {
        // tuneData is static and outlives a test, so a fresh instrument in mode 1 is installed
        // before the meter is made.
        MainActivity.tuneData = new TuningInstrument();
        MainActivity.tuneData.SelectTuneModel(1);
        ScaleMeter meter = new ScaleMeter();
        meter.referenceFrequency = 442;
        meter.updatePitch(45);
        assertEquals("0", meter.centsLabels[0]);
        assertEquals(meter.centerOffset, meter.needleOffsets[0], 1e-9);
        // At 45.253 and at 44.747, which lie equally far either side of 45, the labels are +25 and
        // -26, so any change to how cents are rounded shows here.
        meter.updatePitch(45.253);
        assertEquals("+25", meter.centsLabels[0]);
        assertEquals(250.6, meter.needleOffsets[0], 1e-9);
        meter.updatePitch(44.747);
        assertEquals("-26", meter.centsLabels[0]);
        // A semitone and a half off, the label still reads the full -150, but the needle stays
        // pinned at -20 below and at 420 above.
        meter.updatePitch(43.5);
        assertEquals("-150", meter.centsLabels[0]);
        assertEquals(-20, meter.needleOffsets[0], 1e-9);
        meter.updatePitch(46.5);
        assertEquals(420, meter.needleOffsets[0], 1e-9);
        assertEquals("-1050", meter.centsLabels[1]);
    }

    @Test
    public void noteNamesFollowTheStyleAndTheOctaveTurnsAtC() {
        TuneModel model = new TuneModel();
        // noteLabel rounds, then takes the name from floorMod 12 and the octave from floorDiv 12
        // minus 1: 59 gives index 11, B, and octave 3; 60 gives C4; 55.4 rounds to 55, which is
        // Sol3.
        assertEquals("B3", model.noteLabel(59));
        assertEquals("C4", model.noteLabel(60));
        model.applyNoteStyle(2);
        assertEquals("Sol3", model.noteLabel(55.4));
    }

    @Test
    public void heardPitchIsMeasuredAgainstA4() {
        TuneModel model = new TuneModel();
        model.a4Frequency = 442;
        // This is A at 442 Hz as a MIDI number against 440, about 69.0785; subtracting
        // 12·log2(442/440) gives exactly 69, 0 cents, the bar at centre and green.
        double heard = 69 + 12 * Math.log(442.0 / 440) / Math.log(2);
        model.updateFromPitch(heard);
        assertEquals(69, model.midiAgainstA4, 1e-9);
        assertEquals("A", model.display.noteName);
        assertEquals("4", model.display.octave);
        assertEquals("442.0 Hz", model.display.frequency);
        assertEquals("+0 cents", model.display.cents);
        assertEquals("442.0 Hz", model.display.noteFrequency);
        assertEquals(model.pitchBarX + model.pitchBarInset * 5, model.display.barRegion.x, 1e-3);
        assertEquals(Color.GREEN, model.display.backgroundColor);
        // 0.2 semitone flat gives 68.8, nearest 69: -20 cents, bar at 5 - 2 = 3 insets, red since
        // 20 exceeds the 10-cent tolerance.
        model.updateFromPitch(heard - 0.2);
        assertEquals("-20 cents", model.display.cents);
        assertEquals(model.pitchBarX + model.pitchBarInset * 3, model.display.barRegion.x, 1e-3);
        assertEquals(Color.RED, model.display.backgroundColor);
        model.a4Frequency = 440;
        model.updateFromPitch(heard);
        // Against 440 the same reading is 7.85 cents sharp, which rounds to +8.
        assertEquals("+8 cents", model.display.cents);
    }

    @Test
    public void trackerPassesSilenceContinuesAndJumps() {
        PitchTracker tracker = new PitchTracker();
        // midiPitch is static, so feeding silence first clears whatever an earlier test left.
        tracker.feed(0);
        assertEquals(0, PitchTracker.pitchState);
        tracker.feed(45);
        assertEquals(1, PitchTracker.pitchState);
        // 45.8 is 0.8 from 45, within JUMP; 50 is 4.2 away, a jump that keeps 45.8.
        tracker.feed(45.8f);
        assertEquals(1, PitchTracker.pitchState);
        assertEquals(45.8, PitchTracker.midiPitch, 1e-5);
        tracker.feed(50);
        assertEquals(2, PitchTracker.pitchState);
        assertEquals(45.8, PitchTracker.lastMidiPitch, 1e-5);
        assertEquals(50, PitchTracker.midiPitch, 0);
        // Silence resets midiPitch, so 40 continues rather than jumps, though it is 10 below 50.
        tracker.feed(-1);
        assertEquals(0, PitchTracker.pitchState);
        tracker.feed(40);
        assertEquals(1, PitchTracker.pitchState);
    }
}
