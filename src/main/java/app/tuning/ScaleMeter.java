/*
 * Turns a detected pitch, given as a fractional MIDI note number, into a needle offset and a
 * signed cents label for each string of the tuner display. updatePitch hands the same pitch to
 * updateStringOffset once per string. updateStringOffset reads that string's target note from the
 * current group of the shared TuningInstrument's state, then writes into needleOffsets and
 * centsLabels at the string's index. The other fields are fixed layout numbers, several of them
 * derived from pixelsPerCent and rangeMargin when the object is built.
 */
package app.tuning;

import android.util.Log;

import java.util.Locale;

import renviza.kme.tuner.MainActivity;

public class ScaleMeter {

    /**
     * Not assigned in this class, so it stays 0.0 until set from outside; the cents label needs it
     * to be positive.
     */
    public double referenceFrequency;

    /**
     * Read from MainActivity when the meter is built, so the meter works on whatever state that
     * instance holds at update time.
     */
    public TuningInstrument instrument = MainActivity.tuneData;
    /**
     * Field initializers run in textual order, so instrument is already set here; this count sizes
     * needleOffsets and centsLabels in the constructor.
     */
    public int stringCount = instrument.stringCount;
    public double[] needleOffsets;

    /**
     * Scale factor per unit of MIDI note difference, so 200 per semitone; centerOffset and
     * tolerance further down are computed from it.
     */
    public  double pixelsPerCent = 200;

    public  double markerSize   = 20;

    public  double centerX      = 100 ;

    public  double centerY      = 100 ;

    public  double toleranceRange = 45;
    // 弦毎のX軸の中心点
    public double[] stringXPositions = {157.0, 257.0, 357.0, 457.0, 543.5};
    // メーターの高さ
    public  double meterHeight  = 167;
    // 各弦の微調整
    public double[] stringXOffsets = {6, 6, 21, 6, 21};
    // 最初の弦の位置
    public  double meterLeft    = 426;
    public  double tickMargin   = 10;
    public  double meterWidth   = 60;
    public  double tickSpacing  = 5;
    public  double tickRadius   = 8;
    public  double stringRegionTop    = 160;
    public  double stringRegionBottom = 180;
    // 矢印の上端と下端のY座標
    public  double arrowTop    = 80;
    public  double arrowBottom = 80;
    public  double arrowSize   = 15;
    public  double lineLength  = 50;
    // CENTS の横文字サイズ
    public  double textSize    = 16;
    public  double barWidth    = 100;
    // 矢印領域の右端X座標と中心線のX座標
    public  double meterRight  = 590;
    // 与弦領域の中心X座標
    public  double meterMid    = 100;
    // 与弦領域　マーカーギャップ
    public  double markerGap   = 40;
    public  double labelOffset = 12;

    /**
     * One symbol per string, in the same order as stringXPositions.
     */
    public String[] playSymbols     = {"▶", "▶", "▶", "◀", "◀"};
    public String[] outlineSymbols   = {"▷", "▷", "▷", "◁", "◁"};
 // メーター上の目盛り周波数と数値
    public double scaleStep = 20;
    // 許容範囲
    public double centerTolerance = 0.1;
    /**
     * Half-width of each string's scale in semitones, so at 1 the in-range window spans two
     * semitones around the target note.
     */
    public double rangeMargin     = 1;
    // needle offset of a pitch right on the string's note; in range is 0 .. 2 x centerOffset
    public double centerOffset = rangeMargin * pixelsPerCent;
    // the in-tune band around centerOffset, in the same units
    public double tolerance = centerTolerance * pixelsPerCent;

    // tuner geometry in the 720 x 1118 design: one column per string, lined up with
    // stringXPositions; the needle runs down from meterY over 2 x centerOffset
    public double meterX = 160;
    public double meterY = 450;
    public double columnSpacing = 100;
    public double buttonWidth = 96;
    public double buttonHeight = 60;
    public double buttonTextSize = 15;
    public double stringY = meterY;
    /**
     * With the defaults this is 2 x 200 = 400, the full travel of an in-range needle.
     */
    public double stringHeight = 2 * centerOffset;
    public double labelSize = 40;
    public double labelTextSize = 16;
    public double hintWidth = 100;
    public double hintHeight = 40;
    public double hintTextSize = 16;
    public double centsWidth = 100;
    public double centsHeight = 40;
    /**
     * 160 - 100 / 2 = 110, which centres the cents box under meterX.
     */
    public double centsX = meterX - centsWidth / 2;
    /**
     * 450 + 400 + 30 = 880, just below the needle's lowest in-range point.
     */
    public double centsY = meterY + 2 * centerOffset + 30;
    public double radioX = 60;
    /**
     * 880 + 40 + 10 = 930.
     */
    public double radioY = centsY + centsHeight + 10;
    public double radioTextSize = 16;

    /**
     * Gives every string an offset of 0 and a one-space label, so drawing can index both arrays
     * before the first pitch arrives.
     */
    public ScaleMeter() {

        this.needleOffsets = new double[stringCount];
        this.centsLabels = new String[stringCount ];
        for (int i = 0; i < stringCount; i++) {
            this.needleOffsets[i] = 0;
            this.centsLabels[i] = " ";
        }
    }

    /**
     * Allocated in the constructor even though declared after it, and indexed by string like
     * needleOffsets.
     */
    public String[] centsLabels;

    // 周波数に対するスケールサイズを設定
    public void updateStringOffset (double pitch, int stringNum) {
        Log.d("Scale", "checkString stringNum : " + stringNum);

        // state.midiNotes is filled only by SelectTuneModel, so that must have run first, and
        // stringNum must be below the instrument's string count.
        int group = instrument.state.groupIndex;

        double midi = instrument.state.midiNotes[group][stringNum];
        // For note 60 the window is 59 .. 61.
        double maxPitch = midi + rangeMargin;
        double minPitch = midi - rangeMargin;

        // Both frequencies share referenceFrequency, so it cancels in the ratio and cent is 100 x
        // (pitch - midi) for any positive reference; at 0.0 the ratio is 0/0, which gives NaN and
        // the label "NaN".
        double midiFreq = referenceFrequency * Math.pow(2, (midi - 69) / 12.0);
        double pitchFreq = referenceFrequency * Math.pow(2, (pitch - 69) / 12.0);
        // floor rounds toward minus infinity: 25.7 cents becomes 25, but -25.7 becomes -26.
        double cent = Math.floor(Math.log(pitchFreq / midiFreq) * 1200 / Math.log(2));
        String format = "%1$.0f";
        // The magnitude is formatted and the sign added by hand, giving "+25" or "-26", and a bare
        // "0" when cent is exactly zero.
        centsLabels[stringNum]  = String.format(Locale.US, format, Math.abs(cent));
        if (cent > 0){
            centsLabels[stringNum] =  "+" + centsLabels[stringNum] ;
        } else if ( cent < 0) {
            centsLabels[stringNum] =   "-" + centsLabels[stringNum] ;
        }

        // 微分音域においてどれだけ移動するか
        if (pitch >= minPitch && pitch <= maxPitch) {
            Log.d("Scale", "checkString : 進入刻度尺範圍 ");
            // Maps the window onto 0 .. 400, with the target note at 200; pitch 60.25 against note
            // 60 gives (60.25 - 59) x 200 = 250.
            needleOffsets[stringNum] = (pitch - minPitch) * pixelsPerCent;
        } else if (pitch < minPitch) {
            // Below the window the needle is parked at (0 - 0.1) x 200 = -20, one tolerance past
            // the low end.
            needleOffsets[stringNum] = (0.0 - centerTolerance) * pixelsPerCent;

        } else if (pitch > maxPitch) {
            // Above the window it sits at (2 + 0.1) x 200 = 420, one tolerance past the high end.
            needleOffsets[stringNum] = (maxPitch - minPitch + centerTolerance) * pixelsPerCent;
        } else {
            // Reached only when pitch or the target note is NaN, since any other value meets one
            // of the comparisons above.
            needleOffsets[stringNum] = 0;
            Log.d("Scale", "checkString :  ERROR scaleMoveLength =   " + needleOffsets[stringNum]);
        }
        Log.d("Scale", "checkString :  刻度尺移動距離 -  " + needleOffsets[stringNum]);
    }

    public void updatePitch(double pitch) {
        Log.d("Scale", "pitchToScale midi : " + (pitch));
        // Each string is compared with the same pitch against its own note, so only strings whose
        // note lies within rangeMargin get an in-range needle.
        for (int i = 0; i < instrument.stringCount; i++) {
            updateStringOffset(pitch, i);
        }
    }

}
