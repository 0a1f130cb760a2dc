/*
 * Drives MainActivity under Robolectric and checks its tuner, pickers, dialogs, billing, help
 * tips, metronome reset and saved settings. Most tests start the activity through AppHost. They
 * then act as a user would, by clicking views, menu items and dialog buttons, or by sending a
 * float to the "pitch" receiver through PdBase, and read labels, colours and visibilities back.
 * Each expected pitch is written with heard as a MIDI number at a chosen A4. The scrollTo and
 * confirm helpers idle the main looper so posted work has run before assertions, and awaitPd
 * follows every test.
 */
package renviza.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kme.baglamatuner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.core.PdBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TunerJobsTest {

    /**
     * Runs after each test, passed or failed, so every test ends with AppHost.awaitPd.
     */
    @After
    public void awaitPd() {
        AppHost.awaitPd();
    }

    /** The pitch that the patch reports, MIDI against 440 Hz, for a note at the given A4. */
    static float heard(double midi, double a4) {
        // Shifts the MIDI number by twelve times the base-2 log of a4/440: heard(45.003, 440)
        // stays 45.003, heard(45.003, 432) is about 44.685 and heard(45.003, 442) about 45.082.
        return (float) (midi + 12 * Math.log(a4 / 440) / Math.log(2));
    }

    /**
     * Joins the note button texts with single spaces and no trailing space, giving "A2 A3 G3 D3
     * D4" for the default tuning.
     */
    static String buttons(MainActivity app) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < app.noteButtons.length; i++) {
            s.append(i == 0 ? "" : " ").append(app.noteButtons[i].getText());
        }
        return s.toString();
    }

    @Test
    public void startShowsTheTunerScreen() {
        MainActivity app = AppHost.start();
        assertEquals("Bağlama düzeni", AppHost.middleRow(app.pickerLists[0]));
        assertEquals("Tuning D", AppHost.middleRow(app.pickerLists[1]));
        assertEquals("A2 A3 G3 D3 D4", buttons(app));
        assertEquals("AUTO", app.modeRadioButtons[5].getText());
        assertEquals("5|4", app.modeRadioButtons[2].getText());
        assertTrue(app.modeRadioButtons[5].isChecked());
        // the first string's tone plays, and the tuner keeps the chosen A4
        assertTrue(app.mediaPlayer.isPlaying());
        assertEquals(R.raw.p45, shadowOf(app.mediaPlayer).getSourceResId());
        assertEquals("A4=440", app.getActionBar().getSubtitle());
        assertNotNull(app.pdService);
    }

    @Test
    public void microphoneIsAskedForAndTheTunerListensOnceAllowed() {
        AppHost.prepare();
        // RECORD_AUDIO is denied before setup so that the activity has to ask for it, which
        // getLastRequestedPermission then shows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = controller.get();
        String[] asked = shadowOf(app).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Request code 1 comes back denied; the toast with the audio_permission text is checked
        // only after a pause and resume, and no Pd service is bound yet.
        app.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.audio_permission)));
        assertNull(app.pdService);
        // The same request, now granted, must lead to a working tuner: after awaitPd a sent pitch
        // reaches the note label.
        app.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.awaitPd();
        PdBase.sendFloat("pitch", heard(45.003, 440));
        assertEquals("A", app.noteNameLabel.getText().toString());
    }

    @Test
    public void closingWithTheMicrophoneDeniedStillCleansUp() {
        AppHost.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // as on a device, unbinding a connection that was never bound throws
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // Full teardown must still take the media player to END with the throwing unbind in place.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().mediaPlayer).getState());
    }

    @Test
    public void pitchFromThePatchShowsNoteAndInTuneString() {
        MainActivity app = AppHost.start();
        // 45.003 is A2 plus 0.3 cents, so the label rounds to +0 cents and the frequency is 440 ×
        // 2^((45 − 69) / 12) = 110.0 Hz. The first string counts as in tune, with a green button,
        // a ▶ marker and offset 0.
        PdBase.sendFloat("pitch", heard(45.003, 440));
        assertEquals("A", app.noteNameLabel.getText().toString());
        assertEquals("2", app.octaveLabel.getText().toString());
        assertEquals("+0 cents", app.centsLabel.getText().toString());
        assertEquals("110.0 Hz", app.noteFrequencyLabel.getText().toString());
        assertEquals(View.VISIBLE, app.indicatorLight.getVisibility());
        assertEquals(Color.GREEN, app.noteButtons[0].getCurrentTextColor());
        assertEquals("▶", app.markerLabels[0].getText().toString());
        assertEquals("0", app.tuneOffsetLabels[0].getText().toString());
        assertEquals(View.VISIBLE, app.stringButtons[0].getVisibility());
    }

    @Test
    public void hintsTellHighLowAndFarOffAndNoPitchPassesOver() {
        MainActivity app = AppHost.start();
        // 45.3 is 30 cents above A2, which gives HIGH with a red marker and the light hidden; 44.7
        // is 30 cents below and gives LOW.
        PdBase.sendFloat("pitch", heard(45.3, 440));
        assertEquals("HIGH", app.hintText.getText().toString());
        assertEquals(Color.RED, app.markerLabels[0].getCurrentTextColor());
        assertEquals(View.GONE, app.indicatorLight.getVisibility());
        PdBase.sendFloat("pitch", heard(44.7, 440));
        assertEquals("LOW", app.hintText.getText().toString());
        // A pitch of 0 leaves the previous hint in place.
        PdBase.sendFloat("pitch", 0f);
        assertEquals("LOW", app.hintText.getText().toString());
        // Mode button 0 fixes the first string, A2 at MIDI 45, so 40 and 50, five semitones off,
        // read as TOO LOW and TOO HIGH with a light grey marker.
        app.modeRadioButtons[0].performClick();
        PdBase.sendFloat("pitch", heard(40, 440));
        assertEquals("TOO LOW", app.hintText.getText().toString());
        assertEquals(Color.LTGRAY, app.markerLabels[0].getCurrentTextColor());
        PdBase.sendFloat("pitch", heard(50, 440));
        assertEquals("TOO HIGH", app.hintText.getText().toString());
    }

    @Test
    public void pickingAStringShowsOnlyThatString() {
        MainActivity app = AppHost.start();
        // Mode button 2 picks the third string, G3 at MIDI 55. The pitch 55.253 is 25.3 cents
        // above it and shows as +25, while the other strings get ▷ and a blank offset.
        app.modeRadioButtons[2].performClick();
        assertEquals(View.VISIBLE, app.stringButtons[2].getVisibility());
        assertEquals(View.GONE, app.stringButtons[0].getVisibility());
        PdBase.sendFloat("pitch", heard(55.253, 440));
        assertEquals("▶", app.markerLabels[2].getText().toString());
        assertEquals("▷", app.markerLabels[1].getText().toString());
        assertEquals("+25", app.tuneOffsetLabels[2].getText().toString());
        assertEquals(" ", app.tuneOffsetLabels[1].getText().toString());
        // Back in AUTO, the offsets of the other strings are filled in again.
        app.modeRadioButtons[5].performClick();
        PdBase.sendFloat("pitch", heard(55.253, 440));
        assertFalse(" ".equals(app.tuneOffsetLabels[1].getText().toString()));
    }

    static void scrollTo(ListView picker, int firstRow) {
        // Reads the scroll listener from the private ListView field by reflection. It then sends a
        // scroll with firstRow as the first of three visible rows, followed by the idle state, as
        // when a fling stops.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(picker, "mOnScrollListener");
        listener.onScroll(picker, firstRow, 3, picker.getCount());
        listener.onScrollStateChanged(picker, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Idling the main looper runs whatever the listener posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> startPremium() {
        AppHost.prepare();
        // A private file named mIsPremium holding "true" is written after prepare and before
        // launch, so the activity starts as premium. A write failure fails the test.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("mIsPremium", Context.MODE_PRIVATE)) {
            out.write("true".getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return AppHost.launch();
    }

    @Test
    public void choosingAModeListsItsTuningsAndRelabelsTheStrings() {
        MainActivity app = AppHost.start();
        ListView startList = app.pickerLists[1];
        // With row 7 as the first visible row, Cura sits in the middle of the mode list.
        scrollTo(app.pickerLists[0], 7);
        assertEquals("Cura", AppHost.middleRow(app.pickerLists[0]));
        // The old tuning list has no parent afterwards, so choosing a mode swaps in a new ListView
        // instead of refilling the old one.
        assertNull(startList.getParent());
        assertEquals("Standard A", app.pickerLists[1].getAdapter().getItem(1));
        assertEquals("G3 G4 D4 A3 A4", buttons(app));
        assertEquals("4|3", app.modeRadioButtons[2].getText());
        assertEquals(R.drawable.bg_6_free, AppHost.background(app));
    }

    @Test
    public void premiumChoosesAnyTuning() {
        MainActivity app = startPremium().get();
        scrollTo(app.pickerLists[1], 2);
        assertEquals("B2 B3 A3 E3 E4", buttons(app));
    }

    @Test
    public void freeUserIsHeldToTheDefaultTuningAndOfferedThePurchase() {
        MainActivity app = AppHost.start();
        c.b.a.a.c_2.holdPurchase(true);
        scrollTo(app.pickerLists[1], 2);
        // The tuning stays at the default for the free user, while premiumUnlocked turns true
        // through the held purchase.
        assertEquals("A2 A3 G3 D3 D4", buttons(app));
        assertTrue(app.premiumUnlocked);
    }

    @Test
    public void noteButtonPlaysItsSampleAndKeepsTheChosenA4() {
        MainActivity app = AppHost.start();
        // A4 is set to 432 before any note plays, to check that the note button keeps it.
        openPicker(app, R.id.action_a4_setting).setValue(432);
        confirm();
        MediaPlayer startTone = app.mediaPlayer;
        app.noteButtons[1].performClick();
        assertEquals(R.raw.p57, shadowOf(app.mediaPlayer).getSourceResId());
        assertTrue(app.mediaPlayer.isPlaying());
        // The start tone's player is ended when the note button starts a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(startTone).getState());
        assertEquals(432, app.tuneModel.a4Frequency, 0);
        assertEquals("A4=432", app.getActionBar().getSubtitle());
    }

    static NumberPicker openPicker(MainActivity app, int menuId) {
        // The menu item must open an AlertDialog holding a view with id dialog_number_picker, or
        // the result is null.
        shadowOf(app).clickMenuItem(menuId);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_number_picker);
    }

    static void confirm() {
        // The positive button applies the picked value, and idling afterwards lets posted updates
        // reach the views.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a4DialogSetsTheReferenceTheTunerMeasuresAgainst() {
        MainActivity app = AppHost.start();
        NumberPicker picker = openPicker(app, R.id.action_a4_setting);
        assertEquals(428, picker.getMinValue());
        assertEquals(452, picker.getMaxValue());
        picker.setValue(432);
        confirm();
        assertEquals("A4=432", app.getActionBar().getSubtitle());
        // At A4 = 432, heard(45.003, 432) ≈ 44.685 is A2 in tune. heard(45.003, 442) ≈ 45.082 is
        // about 40 cents above that reference, hence HIGH.
        PdBase.sendFloat("pitch", heard(45.003, 432));
        assertEquals(View.VISIBLE, app.indicatorLight.getVisibility());
        PdBase.sendFloat("pitch", heard(45.003, 442));
        assertEquals("HIGH", app.hintText.getText().toString());
    }

    /**
     * A fixed screen size and native graphics give real text layout, so the line counts and
     * heights below are measured.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noteStyleDialogRenamesTheButtons() {
        MainActivity app = startPremium().get();
        NumberPicker picker = openPicker(app, R.id.note_name_style);
        assertEquals("Do Re Mi", picker.getDisplayedValues()[1]);
        // Style 2 names notes in solfège with sharps, as the relabelled buttons and the Sol# label
        // for MIDI 56 show.
        picker.setValue(2);
        confirm();
        scrollTo(app.pickerLists[1], 1);
        assertEquals("La#2 La#3 Sol#3 Re#3 Re#4", buttons(app));
        PdBase.sendFloat("pitch", heard(56, 440));
        assertEquals("Sol#", app.noteNameLabel.getText().toString());
        // The clock moves 100 ms so timed work runs before the layout is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the longest texts stand whole, on one line
        assertEquals(1, app.noteNameLabel.getLineCount());
        assertTrue(app.noteNameLabel.getLayout().getHeight() <= app.noteNameLabel.getHeight());
        assertEquals(1, app.noteButtons[2].getLineCount());
    }

    @Test
    public void resetRestoresTunerAndMetronomeDefaults() {
        MainActivity app = AppHost.start();
        scrollTo(app.pickerLists[0], 7);
        app.modeRadioButtons[2].performClick();
        // Reset from the tuner view restores the default mode, tuning, the AUTO button, the 5|4
        // label and the start sound.
        shadowOf(app).clickMenuItem(R.id.action_reset);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bağlama düzeni", AppHost.middleRow(app.pickerLists[0]));
        assertEquals("A2 A3 G3 D3 D4", buttons(app));
        assertTrue(app.modeRadioButtons[5].isChecked());
        assertEquals("5|4", app.modeRadioButtons[2].getText());
        assertEquals(R.raw.baglama_start, shadowOf(app.mediaPlayer).getSourceResId());
        shadowOf(app).clickMenuItem(R.id.action_metronome);
        // Each metronome value moves one step, and a reset from the metronome view then restores
        // 120 bpm, 4 beats, subdivision 1 and note value 4.
        app.bpmUpButton.performClick();
        app.beatsDownButton.performClick();
        app.subdivisionPlusButton.performClick();
        app.noteValueUpButton.performClick();
        shadowOf(app).clickMenuItem(R.id.action_reset);
        assertEquals(120, app.layoutSpec.beatState.bpm);
        assertEquals(4, app.layoutSpec.beatState.beats);
        assertEquals(1, app.layoutSpec.beatState.subdivision);
        assertEquals(4, app.layoutSpec.beatState.noteValue);
    }

    @Test
    public void helpShowsTipsThatHideAfterSixSecondsOrATap() {
        MainActivity app = AppHost.start();
        TextView tip = app.findViewById(R.id.helpTip2);
        shadowOf(app).clickMenuItem(R.id.action_help_info);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Six runs of tickTask stand for the six seconds, after which the tip becomes invisible.
        for (int i = 0; i < 6; i++) {
            app.tickTask.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        shadowOf(app).clickMenuItem(R.id.action_help_info);
        // Opened again, the tip hides as soon as a note button is tapped.
        app.noteButtons[0].performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // In the metronome view, help shows the metronome info background instead.
        shadowOf(app).clickMenuItem(R.id.action_metronome);
        shadowOf(app).clickMenuItem(R.id.action_help_info);
        assertEquals(R.drawable.bg_metronome_info, AppHost.background(app));
    }

    @Test
    public void settingsComeBackOnTheNextStart() {
        // Premium is needed here so that a tuning other than the default can be chosen and kept.
        ActivityController<MainActivity> first = startPremium();
        MainActivity app = first.get();
        NumberPicker style = openPicker(app, R.id.note_name_style);
        style.setValue(2);
        confirm();
        scrollTo(app.pickerLists[0], 7);
        scrollTo(app.pickerLists[1], 1);
        NumberPicker a4 = openPicker(app, R.id.action_a4_setting);
        a4.setValue(432);
        confirm();
        // The first activity is fully destroyed and AppHost.prepare runs again. The second launch
        // must then read mode, tuning, note style and A4 back.
        first.pause().stop().destroy();
        AppHost.prepare();
        MainActivity next = AppHost.launch().get();
        assertEquals("Cura", AppHost.middleRow(next.pickerLists[0]));
        assertEquals("Variant A-1", AppHost.middleRow(next.pickerLists[1]));
        assertEquals("Mi3 Mi4 Re4 La3 La4", buttons(next));
        assertEquals("4|3", next.modeRadioButtons[2].getText());
        // A4 is saved as the string "432.0" under the key A4 in the UserInfo preferences.
        assertEquals("432.0", next.getSharedPreferences("UserInfo", 0).getString("A4", ""));
        assertEquals("A4=432", next.getActionBar().getSubtitle());
    }
}
