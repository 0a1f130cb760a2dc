package app.tuning;

/**
 * Follows the MIDI pitches that the patch sends to "pitch". After each feed, pitchState tells the
 * listener what to show: 0 no pitch (pass this reading over), 1 a reading that continues the
 * previous one (midiPitch), 2 a reading that jumps away from it (lastMidiPitch the previous,
 * midiPitch the new).
 */
public class PitchTracker {

    // a reading more than one semitone away from the previous one is a jump
    public static final double JUMP = 1.0;

    public static int pitchState;
    public static double midiPitch;
    public static double lastMidiPitch;

    public void feed(float x) {
        if (x <= 0) {
            // silence: the next pitch starts afresh
            pitchState = 0;
            midiPitch = 0;
        } else if (midiPitch > 0 && Math.abs(x - midiPitch) > JUMP) {
            pitchState = 2;
            lastMidiPitch = midiPitch;
            midiPitch = x;
        } else {
            pitchState = 1;
            midiPitch = x;
        }
    }
}
