/*
 * Holds tuning tables and tuner screen settings, and loads one tuning mode into a TuneState that
 * the meter compares pitches against. The static tuneData table is indexed by mode, then group
 * (one tuning within the mode), then string, and modeNames and tuningNames label the same modes
 * and groups. The constructor derives modeCount and stringCount from tuneData and creates an empty
 * state. SelectTuneModel must then run before the state's arrays are read, because it alone
 * allocates and fills them. The meter reads state.groupIndex and state.midiNotes to find each
 * string's target note.
 */
package app.tuning;

import android.util.Log;

public class TuningInstrument {

    /**
     * Holds the last mode loaded by SelectTuneModel, after any fallback to 1.
     */
    public int mode = 1;
    // where the app starts and resets; a free user is held to defaultTune
    public int defaultMode = 1;
    public int defaultTune = 1;

    /**
     * One label per column of tuneData's rows, five in all, matching stringCount.
     */
    public String[] stringLabels = {"7", "6", "5|4", "3", "2|1"};
    public String[] stringNumbers = {"6", "5", "4|3", "2", "1"};

    public int tunerStatus = 0;
    public int minReferencePitch = 428;
    public int maxReferencePitch = 452;
    public int defaultReferencePitch = 440;
    /**
     * Starts at 442, inside the 428 .. 452 bounds above and away from the 440 default.
     */
    public int referencePitch = 442;
    public int meterMode = 2;
    public int sensitivity = 3;
    public float pitchMin = 60.0F;
    public float scaleWidth = 620.0F;
    // the mode list and the tuning list side by side, in the 720 x 1118 design; the chosen row is
    // the middle one of visibleRows, which is why each list starts and ends with a blank
    public int pickerCount = 2;
    public int pickerX = 60;
    public int pickerY = 10;
    public int visibleRows = 3;
    public int pickerWidth = 600;
    public int pickerHeight = 170;
    public int pickerTextSize = 16;
    public int labelTextSize = 16;
    public int noteTextSize = 16;
    public int selectedInstrument = 1;
    public int tuneNum = 1;
    public int selectedString = 1;

    // [mode][group][string] MIDI note numbers
    public static double[][][] tuneData = {
            {{0, 0, 0, 0, 0}},
            {
                    {0, 0, 0, 0, 0},
                    {45, 57, 55, 50, 62},
                    {46, 58, 56, 51, 63},
                    {47, 59, 57, 52, 64},
                    {48, 60, 58, 53, 65},
                    {49, 61, 59, 54, 66},
                    {50, 62, 60, 55, 67},
                    {43, 55, 53, 48, 60},
                    {44, 56, 54, 49, 61},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {43, 55, 50, 45, 57},
                    {44, 56, 51, 46, 58},
                    {45, 57, 52, 47, 59},
                    {46, 58, 53, 48, 60},
                    {47, 59, 54, 49, 61},
                    {48, 60, 55, 50, 62},
                    {49, 61, 56, 51, 63},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {42, 54, 50, 45, 57},
                    {43, 55, 51, 46, 58},
                    {44, 56, 52, 47, 59},
                    {45, 57, 53, 48, 60},
                    {46, 58, 54, 49, 61},
                    {47, 59, 55, 50, 62},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {41, 53, 50, 45, 57},
                    {42, 54, 51, 46, 58},
                    {43, 55, 52, 47, 59},
                    {44, 56, 53, 48, 60},
                    {45, 57, 54, 49, 61},
                    {46, 58, 55, 50, 62},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {43, 55, 45, 45, 57},
                    {44, 56, 46, 46, 58},
                    {45, 57, 47, 47, 59},
                    {46, 58, 48, 48, 60},
                    {47, 59, 49, 49, 61},
                    {48, 60, 50, 50, 62},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {43, 55, 48, 45, 57},
                    {44, 56, 49, 46, 58},
                    {45, 57, 50, 47, 59},
                    {46, 58, 51, 48, 60},
                    {47, 59, 52, 49, 61},
                    {48, 60, 53, 50, 62},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {31, 43, 38, 33, 45},
                    {32, 44, 39, 34, 46},
                    {33, 45, 40, 35, 47},
                    {34, 46, 41, 36, 48},
                    {35, 47, 42, 37, 49},
                    {36, 48, 43, 38, 50},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {55, 67, 62, 57, 69},
                    {52, 64, 62, 57, 69},
                    {54, 66, 62, 57, 69},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
                    {43, 55, 50, 45, 57},
                    {40, 52, 50, 45, 57},
                    {42, 54, 50, 45, 57},
                    {0, 0, 0, 0, 0},
            },
            {
                    {0, 0, 0, 0, 0},
                    {43, 50, 50, 45, 57},
                    {44, 51, 51, 46, 58},
                    {45, 52, 52, 47, 59},
                    {46, 53, 53, 48, 60},
                    {47, 54, 54, 49, 61},
                    {48, 55, 55, 50, 62},
                    {0, 0, 0, 0, 0}
            },
            {
                    {0, 0, 0, 0, 0},
            },
    };

    /**
     * 12 with the table as given: mode 0, modes 1 to 10, and a trailing mode 11 holding a single
     * zero row.
     */
    public int modeCount;
    /**
     * 5, the length of mode 0's only row; every row in tuneData has five notes, so each copy in
     * SelectTuneModel reads within bounds.
     */
    public int stringCount;

    /**
     * Indexed by mode; its 12 entries line up with tuneData's 12 modes, so modeNames[modeIndex]
     * exists for any index below modeCount.
     */
    public String[] modeNames = {" ",
            "Bağlama düzeni",           //1
            "Bağlama-Kara/Bozuk",       //2
            "Bağlama-Misket",           //3
            "Bağlama-Fa müstezat",      //4
            "Bağlama-Abdal/Bozlak",     //5
            "Bağlama-Do müstezat",      //6
            "Divan sazı",               //7
            "Cura",                     //8
            "Tambura",                  //9
            "Elektrik Saz",             //10
            " "
    };

    // 音律調弦系列
    public String[][] tuningNames = {
            {" "},
            {" ", "Tuning D", "Tuning D#","Tuning E","Tuning F","Tuning F#","Tuning G","Tuning C","Tuning C#", " "},
            {" ","Tuning A","Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", "Tuning D#", " "},
            {" ", "Tuning A","Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", " "},
            {" ","Tuning A","Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", " "},
            {" ","Tuning A","Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", " "},
            {" ","Tuning A","Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", " "},
            {" ","Tuning A","Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", " "},
            {" ", "Standard A", "Variant A-1", "Variant A-2", " "},
            {" ", "Standard A", "Variant A-1", "Variant A-2", " "},
            {" ", "Tuning A", "Tuning A#", "Tuning B", "Tuning C", "Tuning C#", "Tuning D", " "},
            {" "},
    };

    public int selectedIndex;

    /**
     * A copy of one mode taken out of the static tables. Callers index its groups and strings
     * without touching tuneData. Being an inner class, each state belongs to a TuningInstrument
     * instance.
     */
    public class TuneState {
        // Turkey 弦 対象ピッチ
        public String tuneName;
        /**
         * One label per group, copied from tuningNames[modeIndex].
         */
        public String[] groupNames;
        /**
         * [group][string] notes; row 0 is all zeros in every mode.
         */
        public double[][] midiNotes;
        public int modeIndex;
        // index of the group in midiNotes used for comparison
        public int groupIndex;
    }

    /**
     * Created empty by the constructor; its arrays stay null until SelectTuneModel runs.
     */
    public TuningInstrument.TuneState state ;

        public void SelectTuneModel(int modeIndex) {
            // An index of modeCount or above falls back to mode 1 instead of failing. Lower values
            // are used as given.
            if (modeIndex >= modeCount) {
                Log.d("Instrument", "getTuneModel : tuneIndex > totalTuneModes");
                modeIndex = 1;
            }
            // With modeCount 12, an index of 12 or 15 loads mode 1 while 11 loads the one-row mode
            // 11; a negative index passes the check and then throws ArrayIndexOutOfBoundsException
            // at modeNames.
            this.mode = modeIndex;
            state.modeIndex = modeIndex;
            // Row 1 is the first row after the all-zero row 0, so a newly chosen mode starts on
            // its first real tuning.
            state.groupIndex = 1;
            state.tuneName = modeNames[modeIndex];
            // The group count comes from tuneData, so tuningNames[modeIndex] must have at least as
            // many labels. For example, mode 1 has 10 rows and 10 names.
            state.groupNames = new String[tuneData[modeIndex].length];  // モードして組の数を取得
            // New arrays on every call mean no group from an earlier, longer mode survives when
            // the new mode has fewer rows.
            state.midiNotes = new double[tuneData[modeIndex].length][stringCount];  // 組毎の弦数を取得
            Log.e("Instrument", "groupNames : " + modeNames[modeIndex]);
            for (int group = 0; group < tuneData[modeIndex].length; group++) {
                state.groupNames[group] = tuningNames[modeIndex][group];
                for (int s = 0; s < stringCount; s++) {
                    // Values are copied one by one, so later edits to state.midiNotes leave the
                    // static tuneData unchanged.
                    state.midiNotes[group][s] = tuneData[modeIndex][group][s];
                    Log.d("Instrument", "midi : " + tuneData[modeIndex][group][s]);
                }
            }
        }

    public TuningInstrument() {

        // Counts come from tuneData, so a new mode added there also needs matching modeNames and
        // tuningNames entries for SelectTuneModel to index.
        modeCount = tuneData.length;
        stringCount = tuneData[0][0].length;
        // SelectTuneModel writes into this object rather than creating one, so it must exist
        // before the first call.
        state  = new TuningInstrument.TuneState();
    }

}
