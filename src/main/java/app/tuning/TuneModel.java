package app.tuning;

import android.graphics.Color;

import java.util.Locale;

/**
 * Names notes in the chosen style and turns a heard pitch, a MIDI number against 440 Hz as the
 * patch reports it, into what the tuner shows, measured against a4Frequency.
 */
public class TuneModel {

    public double a4Frequency = 440;
    // 1-based, like the style picker's values
    public int noteStyle = 1;
    public String[] noteStyleNames = {"C D E", "Do Re Mi"};
    public String[][] noteNames = {
            {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"},
            {"Do", "Do#", "Re", "Re#", "Mi", "Fa", "Fa#", "Sol", "Sol#", "La", "La#", "Si"},
    };
    // ScaleMeter's centerTolerance, 0.1 semitone, in cents
    public double toleranceCents = 10;

    // what the tuner shows, in the 720 x 1118 design, clear of the pickers and strings
    public LayoutSpec.Region noteNameRegion = new LayoutSpec.Region(190, 190, 190, 100, 36);
    public LayoutSpec.Region octaveRegion = new LayoutSpec.Region(380, 205, 60, 70, 24);
    public LayoutSpec.Region indicatorRegion = new LayoutSpec.Region(450, 215, 50, 50, 0);
    public LayoutSpec.Region frequencyRegion = new LayoutSpec.Region(40, 295, 210, 40, 16);
    public LayoutSpec.Region centsRegion = new LayoutSpec.Region(255, 295, 210, 40, 16);
    public LayoutSpec.Region noteFrequencyRegion = new LayoutSpec.Region(470, 295, 210, 40, 16);
    // the pitch bar moves by pitchBarInset for every 10 cents; 0 cents stands at pitchBarX + 5 insets
    public float pitchBarX = 105;
    public float pitchBarY = 340;
    public float pitchBarWidth = 10;
    public float pitchBarHeight = 12;
    public float pitchBarInset = 50;

    public class Display {
        public String noteName = "";
        public String octave = "";
        public String frequency = "";
        public String cents = "";
        public String noteFrequency = "";
        public LayoutSpec.Region barRegion = new LayoutSpec.Region(pitchBarX + pitchBarInset * 5, pitchBarY,
                pitchBarWidth, pitchBarHeight, 0);
        public int backgroundColor = Color.WHITE;
    }

    public Display display = new Display();
    // the heard pitch as a MIDI number against a4Frequency, for ScaleMeter.updatePitch
    public double midiAgainstA4;

    public void applyNoteStyle(int style) {
        noteStyle = style;
    }

    public String noteLabel(double midi) {
        int note = (int) Math.round(midi);
        return noteNames[noteStyle - 1][Math.floorMod(note, 12)] + (Math.floorDiv(note, 12) - 1);
    }

    public void updateFromPitch(double midi) {
        midiAgainstA4 = midi - 12 * Math.log(a4Frequency / 440) / Math.log(2);
        int nearest = (int) Math.round(midiAgainstA4);
        double cents = (midiAgainstA4 - nearest) * 100;
        display.noteName = noteNames[noteStyle - 1][Math.floorMod(nearest, 12)];
        display.octave = String.valueOf(Math.floorDiv(nearest, 12) - 1);
        display.frequency = String.format(Locale.US, "%.1f Hz", 440 * Math.pow(2, (midi - 69) / 12));
        display.cents = String.format(Locale.US, "%+d cents", Math.round(cents));
        display.noteFrequency = String.format(Locale.US, "%.1f Hz", a4Frequency * Math.pow(2, (nearest - 69) / 12.0));
        display.barRegion.x = (float) (pitchBarX + pitchBarInset * (5 + cents / 10));
        display.backgroundColor = Math.abs(cents) <= toleranceCents ? Color.GREEN : Color.RED;
    }
}
