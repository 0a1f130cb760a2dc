package app.tuning;

/**
 * The metronome's running values, their bounds and defaults, and where its views stand in the
 * 720 x 1118 design that MainActivity scales to the screen.
 */
public class LayoutSpec {

    /** A rectangle in the design, with the text size of what it shows. */
    public static class Region {
        public float x;
        public float y;
        public float width;
        public float height;
        public float textSize;

        public Region(float x, float y, float width, float height, float textSize) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.textSize = textSize;
        }
    }

    public int minBpm = 20;
    public int maxBpm = 250;
    // beatGridButtons holds [16][4]
    public int minBeats = 1;
    public int maxBeats = 16;
    public int minSubdivision = 1;
    public int maxSubdivision = 4;
    // the note that takes one beat: 2, 4, 8 or 16
    public int minNoteValue = 2;
    public int maxNoteValue = 16;
    public int defaultBpm = 120;
    public int defaultBeats = 4;
    public int defaultSubdivision = 1;
    public int defaultNoteValue = 4;

    public class BeatState {
        public int bpm = defaultBpm;
        public int beats = defaultBeats;
        public int subdivision = defaultSubdivision;
        public int noteValue = defaultNoteValue;
    }

    public BeatState beatState = new BeatState();

    // grave, largo, lento, larghetto, adagio, adagietto, andante, marcia moderato, andantino,
    // andante moderato, moderato, allegretto, allegro moderato, allegro, vivace, presto,
    // vivacissimo, prestissimo: the bpm a preset sets, and the top of its range
    public int[] presetBpm = {25, 40, 45, 60, 66, 72, 76, 83, 80, 92, 108, 112, 116, 120, 156, 168, 172, 200};
    public int[] presetBpmEnd = {45, 60, 60, 66, 76, 76, 108, 85, 108, 112, 120, 120, 120, 156, 176, 200, 176, 250};

    // top row: pendulum, bpm digits, bpm up and down, timer
    public Region metronomeRegion = new Region(30, 20, 170, 200, 0);
    public int bpmDigitX = 220;
    public int bpmDigitY = 40;
    public int bpmDigitSpacing = 80;
    public int bpmDigitWidth = 70;
    public int bpmDigitHeight = 110;
    public Region bpmUpRegion = new Region(470, 30, 100, 70, 0);
    public Region bpmDownRegion = new Region(470, 120, 100, 70, 0);
    public Region timerRegion = new Region(585, 75, 125, 60, 20);

    // second row: beats, note value, subdivision
    public int beatDigitX = 30;
    public int beatDigitY = 240;
    public int beatDigitSpacing = 45;
    public int beatDigitWidth = 40;
    public int beatDigitHeight = 70;
    public Region beatsUpRegion = new Region(125, 235, 70, 38, 0);
    public Region beatsDownRegion = new Region(125, 277, 70, 38, 0);
    public int noteDigitX = 215;
    public int noteDigitY = 240;
    public int noteDigitSpacing = 45;
    public int noteDigitWidth = 40;
    public int noteDigitHeight = 70;
    public Region noteUpRegion = new Region(310, 235, 70, 38, 0);
    public Region noteDownRegion = new Region(310, 277, 70, 38, 0);
    public Region noteImageRegion = new Region(390, 240, 60, 70, 0);
    public Region subdivImageRegion = new Region(480, 240, 50, 70, 0);
    public Region subdivMinusRegion = new Region(540, 255, 75, 40, 0);
    public Region subdivPlusRegion = new Region(625, 255, 75, 40, 0);

    // the beat grid: one column a beat, one row a subdivision
    public Region gridRegion = new Region(20, 330, 680, 84, 0);

    // the 18 presets in two columns of nine rows: LED, preset button, tempo mark; {x, y, w, h}
    public float[][] presetRects = new float[18][];
    public float[][] ledGreenRects = new float[18][];
    public float[][] tempoMarkRects = new float[18][];

    public LayoutSpec() {
        for (int i = 0; i < 18; i++) {
            float x = i < 9 ? 20 : 370;
            float y = 430 + (i % 9) * 62;
            ledGreenRects[i] = new float[]{x, y + 15, 20, 20};
            presetRects[i] = new float[]{x + 25, y, 120, 50};
            tempoMarkRects[i] = new float[]{x + 150, y, 160, 50};
        }
    }
}
