/*
 * Runs a string-instrument tuner and a metronome on one screen, both backed by a Pure Data patch
 * hosted in PdService. Pitch floats pass through PitchTracker into displayPitch, while "heavy_a"
 * ticks drive onMetronomeBeat and bpm_a, sub_a and onOff_a steer the patch. Views are built in
 * code at 720 × 1118 design coordinates multiplied by widthScale and heightScale, so
 * computeLayoutScale must run before the build methods in onCreate. A premiumUnlocked flag, fed by
 * purchases, the "mIsPremium" file or a timed free-use window kept in "freeUseTime" and
 * "freeUseFlag", governs ads and tuning choice. Audio starts only after RECORD_AUDIO is granted
 * and the service connects.
 */
package renviza.kme.tuner;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;

import c.b.a.a.f_2;
import c.b.a.a.j;
import c.b.a.a.k;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.play.core.review.ReviewInfo;
import com.kme.baglamatuner.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.InMobiAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import app.tuning.AdSetup;
import app.tuning.LayoutSpec;
import app.tuning.PitchTracker;
import app.tuning.ScaleMeter;
import app.tuning.TuneModel;
import app.tuning.TuningInstrument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.puredata.android.io.AudioParameters;
import org.puredata.android.io.PdAudio;
import org.puredata.android.service.PdService;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.puredata.core.utils.IoUtils;
import org.puredata.core.utils.PdDispatcher;

public class MainActivity extends b.b.k.c_2 implements View.OnTouchListener, View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, NumberPicker.OnValueChangeListener {

	// ========================== screen metrics ======================
	public static float designHeight = 1118.0F;
	public static float designWidth = 720.0F;
	/**
	 * Set in onCreate from the application context and read when the share text is built in
	 * onOptionsItemSelected.
	 */
	public static String packageName;
	/**
	 * Zero-based index of the chosen mode. buildRightPicker writes it as modeIndex - 1 and the
	 * picker scroll listener as rowNumber - 1. updateStringButtons picks backgrounds, radio labels
	 * and the last string overlay by whether it exceeds 6.
	 */
	public static int currentMode;
	/**
	 * Raw display size in pixels from loadDisplayMetrics. The status and action bar heights set in
	 * onCreate are subtracted from screenHeight before scaling.
	 */
	public static float screenWidth;
	public static float screenHeight;
	/**
	 * Font and label sizes are multiplied by REFERENCE_DPI / densityDpi. On a 320 dpi screen only
	 * the layout scale applies, while on a 640 dpi screen the same heightScale halves the value
	 * passed to setTextSize.
	 */
	public static final float REFERENCE_DPI = 320.0F;
	public static float densityDpi;
	public static float statusBarHeight;
	public static float actionBarHeight;
	/**
	 * Static and shared with the rest of the app. The view arrays below are sized from its
	 * stringCount and pickerCount when the activity is constructed, so those counts must be
	 * settled before the first MainActivity instance exists.
	 */
	public static TuningInstrument tuneData = new TuningInstrument();

	/**
	 * When true, logComplaint also pops an alert dialog with the message.
	 */
	public boolean debugMode = false;
	/**
	 * Doubles as a test switch. With it on, buyFullFunctions unlocks without billing,
	 * queryPurchases skips unlocking from existing purchases, and onClick feeds testPitch (or
	 * testPitch + 0.35) into displayPitch for views with id 0 and 1. A testPitch of 0.0 disables
	 * that pitch injection.
	 */
	public boolean testBuyOffline = false;
	public double testPitch = 0.0;

	// ======== Ad
	public String mediationKey = "YOUR_MEDIATION_KEY";
	/**
	 * Identifiers handed to the ad SDK configuration in initMoPub and to the consent calls in
	 * initAdConsent. mediationKey becomes the key and consentPlacementId the value of the mediated
	 * network map.
	 */
	public String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
	public String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public String consentFormId = "YOUR_APP_ID";
	public String consentVendorA = "YOUR_ZONE_ID_A";
	public String consentVendorB = "YOUR_ZONE_ID_B";
	public String consentPlacementId = "YOUR_ACCOUNT_ID";

	// noteResourceIds[midi - midiOffset] is the sample of that midi note
	public final int midiOffset = 25;
	/**
	 * Index 0 stands for MIDI 25, so MIDI 31 is index 6 (R.raw.p31) and MIDI 69 is index 44
	 * (R.raw.p69). Notes 25 to 30 and 70 to 92 all map to R.raw.p0. onClick and onCreate index
	 * this array by a string's MIDI note minus midiOffset.
	 */
	public final int[] noteResourceIds = {
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p31, R.raw.p32, R.raw.p33,
			R.raw.p34, R.raw.p35, R.raw.p36,
			R.raw.p37, R.raw.p38, R.raw.p39,
			R.raw.p40, R.raw.p41, R.raw.p42,
			R.raw.p43, R.raw.p44, R.raw.p45,
			R.raw.p46, R.raw.p47, R.raw.p48,
			R.raw.p49, R.raw.p50, R.raw.p51,
			R.raw.p52, R.raw.p53, R.raw.p54,
			R.raw.p55, R.raw.p56, R.raw.p57,
			R.raw.p58, R.raw.p59, R.raw.p60,
			R.raw.p61, R.raw.p62, R.raw.p63,
			R.raw.p64, R.raw.p65, R.raw.p66,
			R.raw.p67, R.raw.p68, R.raw.p69,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.p0,
			R.raw.p0, R.raw.p0, R.raw.baglama_start   // last entry: start sound
	};

	// layout scale factors
	public float widthScale = 1.0F;
	/**
	 * Pixels per design unit horizontally and vertically, plus the text multiplier, all filled by
	 * computeLayoutScale. topOffset starts at 0 and is added to most y positions after scaling.
	 */
	public float heightScale = 1.0F;
	public float topOffset = 0.0F;
	public float fontScale = 1.0F;

	// ================ PureData
	private static final String TAG = "PdTag:";
	/**
	 * Created in initPdAudio and installed as the PdBase receiver. It routes patch output on
	 * "pitch" and "heavy_a" back into the activity.
	 */
	public PdDispatcher pdDispatcher;
	/**
	 * Stays null until pdConnection's onServiceConnected runs. initAudio and startAudioIfStopped
	 * dereference it, so they are reached only from that callback.
	 */
	public PdService pdService = null;
	/**
	 * Receives every raw pitch float. The pitch listener then reads the static
	 * PitchTracker.pitchState, midiPitch and lastMidiPitch it leaves behind.
	 */
	public PitchTracker pitchTracker = new PitchTracker();
	public TuneModel tuneModel = new TuneModel();
	public LayoutSpec layoutSpec = new LayoutSpec();
	public ScaleMeter noteLayout = new ScaleMeter();
	/**
	 * Side length in pixels of the square marker labels. buildMainLayout computes it, and
	 * displayPitch uses it to centre or shift markers around their needle position.
	 */
	public int labelHeight;

	// ================ tuner views
	public ImageButton indicatorLight;
	/**
	 * Index i of each per-string array refers to the same string. stringButtons are the string
	 * overlays that light up; noteButtons are the tappable reference-tone buttons.
	 */
	public ImageButton[] stringButtons = new ImageButton[tuneData.stringCount];
	public TextView hintText;
	public TextView noteNameLabel;
	public TextView octaveLabel;
	public TextView frequencyLabel;
	public TextView centsLabel;
	public TextView noteFrequencyLabel;
	public TextView pitchBar;
	public Button[] noteButtons = new Button[tuneData.stringCount];
	/**
	 * Each radio button's view id equals its index. getCheckedRadioButtonId therefore gives a
	 * string index 0..stringCount-1, or stringCount for AUTO, and tuneData.selectedIndex and
	 * stringButtons are indexed with it directly.
	 */
	public RadioButton[] modeRadioButtons = new RadioButton[tuneData.stringCount + 1];   // last one is AUTO
	public TextView[] markerLabels = new TextView[tuneData.stringCount];
	public TextView[] tuneOffsetLabels = new TextView[tuneData.stringCount];
	/**
	 * Entry 0 lists modes and entry 1 lists tunings for the chosen mode. Entry 1 and its adapter
	 * are replaced on every buildRightPicker call.
	 */
	public ListView[] pickerLists = new ListView[tuneData.pickerCount];
	public ArrayAdapter[] pickerAdapters = new ArrayAdapter[tuneData.pickerCount];
	public TextView tunePickerBackground;

	// ================ metronome views and ids
	public int metronomeButtonId = 2000;
	/**
	 * The metronome control ids lie above the note-button and radio ids (0..stringCount) and below
	 * the preset range that starts at 3000. onClick relies on this when it treats any id at or
	 * above presetButtonBaseId as a preset.
	 */
	public int beatsUpButtonId = 2001;
	public int beatsDownButtonId = 2002;
	public int noteUpButtonId = 2003;
	public int noteDownButtonId = 2004;
	public int bpmUpButtonId = 2005;
	public int bpmDownButtonId = 2006;
	public int subdivisionMinusButtonId = 2007;
	public int subdivisionPlusButtonId = 2008;
	public ImageButton metronomeButton;
	public ImageButton beatsUpButton;
	public ImageButton beatsDownButton;
	public ImageButton noteValueUpButton;
	public ImageButton noteValueDownButton;
	public ImageButton bpmUpButton;
	public ImageButton bpmDownButton;
	public ImageButton subdivisionMinusButton;
	public ImageButton subdivisionPlusButton;
	/**
	 * Eighteen slots matching the 18 entries read from layoutSpec.presetBpm, presetBpmEnd and the
	 * rect tables. Preset i gets id 3000 + i, and onClick maps it back by subtracting
	 * presetButtonBaseId.
	 */
	public ImageButton[] presetButtons = new ImageButton[18];
	public int presetButtonBaseId = 3000;   // preset tempo button ids 3000-3017
	public ImageButton[] ledGreenButtons = new ImageButton[18];
	public ImageButton[] tempoMarkButtons = new ImageButton[18];
	public ImageButton[] bpmDigitButtons = new ImageButton[3];
	public ImageButton[] noteValueDigitButtons = new ImageButton[2];
	public ImageButton[] beatDigitButtons = new ImageButton[2];
	public ImageButton noteValueImage;
	/**
	 * buildBeatGrid fills beats × subdivision cells of this 16 × 4 array, so layoutSpec.maxBeats
	 * and maxSubdivision must stay within 16 and 4.
	 */
	public ImageButton[][] beatGridButtons = new ImageButton[16][4];   // [beat][subdivision]
	public ImageButton subdivisionDigitImage;
	/**
	 * Count of main beats already lit in the current bar. onMetronomeBeat lights column
	 * beatPosition and then advances it. Every grid rebuild and every metronome start puts it back
	 * to 0.
	 */
	public int beatPosition;
	public TextView timerText;

	// ================ timer
	public boolean timerRunning = false;
	/**
	 * Seconds counted by tickTask while timerRunning is set. The metronome stopwatch and the
	 * help-tip timeout use this same counter, and each path that stops either feature zeroes it.
	 */
	public int elapsedSeconds = 0;
	public int secondsPart = 0;
	public int minutesPart = 0;

	/**
	 * Mutable copy of the current mode's tuning names that backs pickerAdapters[1]. Callers clear
	 * it before buildRightPicker swaps in a new list.
	 */
	public List<String> tuningNameList;
	public TextView leftRowText;
	public TextView rightRowText;
	public Menu optionsMenu;
	public MediaPlayer mediaPlayer;
	public String[] sampleIds = {"428", "429", "430", "431", "432", "433", "434", "435", "436", "437", "438", "439",
			"440", "441", "442", "443", "444", "445", "446", "447", "448", "449", "450", "451", "452"};
	/**
	 * Horizontal group holding modeRadioButtons. displayPitch and clearNoteDisplay reread its
	 * checked id on every pitch update.
	 */
	public RadioGroup modeRadioGroup;
	public b.b.k.a_2 subtitleBar;
	/**
	 * Loaded in onCreate before any view is built. Nearly every created view takes it through
	 * setAnimation, and the highlight code restarts it with startAnimation.
	 */
	public Animation blinkAnimation;
	public MoPubView bannerAd;
	public MoPubInterstitial interstitialAd;
	/**
	 * Interstitial pacing, worked out in showInterstitialIfReady. After one interstitial has
	 * shown, adCounter is 1 and another shows only once adCooldown reaches adFrequency. Each
	 * qualifying onResume adds one to adCooldown, while several menu actions, the purchase path
	 * and the rate-us prompt subtract one. With adFrequency 3, three resumes must pass after an ad
	 * before the next one.
	 */
	public int adCounter;
	public int adCooldown;
	public int adFrequency = 3;
	public final int permissionGrantedState = 1;
	/**
	 * Set to permissionGrantedState by checkRecordPermission or onRequestPermissionsResult on a
	 * grant, and to -1 on a denial. While it is 0, onResume does nothing beyond the MoPub call.
	 */
	public int audioPermissionState = 0;   // 0: not checked, -1: denied, 1: granted
	/**
	 * True after a purchase, which is persisted through the "mIsPremium" file, or for the length
	 * of a free-use window. It suppresses ad loading and interstitials, colours the pitch bar and
	 * frees the tuning picker.
	 */
	public boolean premiumUnlocked = false;
	public boolean metronomeMode = false;
	public boolean metronomePlaying = false;
	/**
	 * Toggled by the help menu item in metronome mode. updateStringButtons then uses the info
	 * background instead of the plain metronome one.
	 */
	public boolean metronomeInfoShown = false;
	/**
	 * Flips on each main beat, so the metronome image alternates between its left and right
	 * drawables.
	 */
	public boolean tickSide = false;
	/**
	 * While this and timerRunning are set and the metronome is not playing, tickTask counts
	 * seconds toward helpTipTimeout.
	 */
	public boolean helpTipShowing = false;
	public int helpTipTimeout = 6;   // seconds
	public c.b.a.a.c_2 billingClient;
	public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
	public ShareActionProvider shareActionProvider;
	public ReviewInfo reviewInfo;
	public c.c.b.b.a.e.b_2 reviewManager;
	/**
	 * Count of qualifying resumes, persisted in the "rateus" file. maybeShowRateUs shows the
	 * dialog once it reaches rateUsInterval (31). showRateUs is cleared while the dialog is
	 * pending and after the user picks never or now.
	 */
	public int rateUsCount;
	public boolean showRateUs = false;
	/**
	 * Set only by WatchAdDialog's watch button. When the next interstitial is dismissed with it
	 * set, startFreeUse grants ad-free use.
	 */
	public boolean watchAdPending = false;
	public int rateUsInterval = 31;
	/**
	 * freeHours is the free-use window length in hours. freeHoursAdjusted backdates the stamp
	 * written on a permission grant, so the window reads as expired 0.015 hours (54 seconds) later
	 * instead of a full day later.
	 */
	public double freeHours = 24.0;
	public double freeHoursAdjusted = freeHours - 0.015;
	/**
	 * Non-null only while a bpm button is held. stopRepeatPress shuts it down and clears it.
	 */
	public ScheduledExecutorService repeatExecutor;

	// repeats BPM up/down while a button is held
	public Handler repeatHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper because the repeat executor's thread cannot touch views.
			// msg.what carries the held button's id, and each message moves bpm by one within
			// minBpm and maxBpm.
			int buttonId = msg.what;
			// Messages still queued after the user leaves metronome mode are dropped here.
			if (metronomeMode) {
				if (buttonId == bpmUpButtonId) {
					if (layoutSpec.beatState.bpm < layoutSpec.maxBpm) {
						layoutSpec.beatState.bpm++;
					}
				} else if (buttonId == bpmDownButtonId && layoutSpec.beatState.bpm > layoutSpec.minBpm) {
					layoutSpec.beatState.bpm--;
				}
				// The patch receives bpm scaled by noteValue / 4. At 120 bpm, noteValue 4 sends
				// 120, noteValue 8 sends 240 and noteValue 2 sends 60. Every bpm or note-value
				// change in the activity resends it with this same formula.
				PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
				updateBpmDisplay();
			}
		}
	};

	/**
	 * Main-thread receiver for tickTask. Message 1 redraws the stopwatch text and message 2 hides
	 * the help tips; any other code is ignored.
	 */
	public Handler timerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what != 1) {
				if (what == 2) {
					hideHelpTips();
				}
			} else {
				updateTimerText();
			}
		}
	};

	/**
	 * Created in onCreate to run tickTask every 1000 ms with no initial delay on the Timer's own
	 * thread, and cancelled in onDestroy.
	 */
	public Timer tickTimer;
	/**
	 * Counts only while timerRunning is set. A playing metronome takes precedence over the
	 * help-tip countdown, since both share elapsedSeconds.
	 */
	public TimerTask tickTask = new TimerTask() {
		@Override
		public void run() {
			Message m = new Message();
			if (timerRunning) {
				if (metronomePlaying) {
					elapsedSeconds++;
					m.what = 1;
					timerHandler.sendMessage(m);
				} else if (helpTipShowing) {
					elapsedSeconds++;
					// Message 2 repeats on every tick past the timeout until hideHelpTips, running
					// on the main thread, clears timerRunning.
					if (elapsedSeconds >= helpTipTimeout) {   // hide help tips after the timeout
						m.what = 2;
						timerHandler.sendMessage(m);
					}
				}
			}
		}
	};

	public final ServiceConnection pdConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pdService = ((PdService.PdBinder) service).getService();
			try {
				// Audio must be set up and the dispatcher registered before loadPdPatch opens the
				// patch and sends onOff_a 0. An IOException from extracting or opening the patch
				// finishes the activity.
				initPdAudio();
				loadPdPatch();
			} catch (IOException e) {
				Log.d(TAG, e.toString());
				finish();
			}
			Log.d(TAG, "InitPD-OK");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public final c.b.a.a.i purchaseListener = (billingResult, purchases) -> {
		Log.d("IAB", "onPurchasesUpdated");
		// Result code taken from billingResult.a(). Code 0 processes the purchases, and code 7
		// re-queries owned purchases so they can still unlock. Every other branch below only logs
		// under its label and reports through logComplaint.
		int responseCode = billingResult.a();
		if (responseCode == 0 && purchases != null) {
			boolean purchased = false;
			// Every purchase in the list goes to handlePurchase for acknowledgement. The unlock
			// waits until after the loop, so onPremiumUnlocked runs at most once per callback even
			// when several purchases match.
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
				if (purchase != null && purchase.b() == 1) {
					purchased = true;
				}
			}
			Log.d("IAB", "OK : success");
			logComplaint("onPurchasesUpdated() : OK");
			// onAcknowledged may call onPremiumUnlocked again for the same purchase, so that
			// method must tolerate repeated calls.
			if (purchased) {
				onPremiumUnlocked();
			}
		} else if (responseCode == 3) {
			Log.d("IAB", "onPurchasesUpdated() : BILLING_UNAVAILABLE");
			logComplaint("onPurchasesUpdated() : BILLING_UNAVAILABLE");
		} else if (responseCode == 5) {
			Log.d("IAB", "onPurchasesUpdated() : BILLING_UNAVAILABLE");
			logComplaint("onPurchasesUpdated() : DEVELOPER_ERROR");
		} else if (responseCode == -2) {
			Log.d("IAB", "onPurchasesUpdated() : FEATURE_NOT_SUPPORTED");
			logComplaint("onPurchasesUpdated() : FEATURE_NOT_SUPPORTED");
		} else if (responseCode == 7) {
			Log.d("IAB", "onPurchasesUpdated() : ITEM_ALREADY_OWNED");
			logComplaint("onPurchasesUpdated()=>buiedProcess() : ITEM_ALREADY_OWNED");
			queryPurchases();
		} else if (responseCode == 8) {
			Log.d("IAB", "onPurchasesUpdated() : ITEM_NOT_OWNED");
			logComplaint("onPurchasesUpdated() : onPurchasesUpdated() : ITEM_NOT_OWNED");
		} else if (responseCode == 4) {
			Log.d("IAB", "onPurchasesUpdated() : ITEM_UNAVAILABLE");
			logComplaint("onPurchasesUpdated() : ITEM_UNAVAILABLE");
		} else if (responseCode == -1) {
			Log.d("IAB", "onPurchasesUpdated() : SERVICE_DISCONNECTED");
			logComplaint("onPurchasesUpdated() : SERVICE_DISCONNECTED");
		} else if (responseCode == -3) {
			Log.d("IAB", "SERVICE_TIMEOUT");
			logComplaint("onPurchasesUpdated() : SERVICE_TIMEOUT");
		} else if (responseCode == 2) {
			Log.d("IAB", "SERVICE_UNAVAILABLE");
			logComplaint("onPurchasesUpdated() : SERVICE_UNAVAILABLE");
		} else if (responseCode == 1) {
			Log.d("IAB", "onPurchasesUpdated() : USER_CANCELED");
			logComplaint("onPurchasesUpdated() : USER_CANCELED");
		} else {
			Log.d("IAB", "onPurchaseUpdated other errors");
			logComplaint("onPurchasesUpdated() : other errors");
		}
	};

	/**
	 * Passed as the completion callback in acknowledgePurchase. It unlocks without inspecting
	 * billingResult.
	 */
	private void onAcknowledged(c.b.a.a.g_2 billingResult) {
		onPremiumUnlocked();
	}

	/**
	 * Completion callback of the last consent call in initAdConsent. initMoPub runs whether or not
	 * error is null, so ad loading continues after a failed initialisation.
	 */
	private void initInMobiAdsCallback(Error error) {
		if (error != null) {
			Log.d("TUNER", "InMobi Init failed -" + error.getMessage());
		} else {
			Log.d("TUNER", "InMobi Init Successful");
		}
		initMoPub();
	}

	/**
	 * Requests details for the single "inapp" product id. For each detail returned, it appends
	 * b()'s text after a colon to the buy menu item title and caches the detail in skuDetailsMap.
	 * The callback touches optionsMenu, so it relies on onCreateOptionsMenu having run before the
	 * response arrives.
	 */
	public void queryOneTimeProducts() {
		Log.d("IAB", "queryOneTimeProducts");
		List<String> skuList = new ArrayList<>();
		skuList.add("com.kme.baglamatuner.allfunction");
		j.a_2 paramsBuilder = j.c();
		paramsBuilder.b(skuList).c("inapp");
		billingClient.f(paramsBuilder.a(), new k() {
			@Override
			public void a(c.b.a.a.g_2 billingResult, List<SkuDetails> skuDetailsList) {
				if (billingResult.a() == 0 && skuDetailsList != null) {
					for (SkuDetails skuDetails : skuDetailsList) {
						Log.d("IAB", "querySkuDetailsAsync :\u3000onSkuDetailsResponse " + skuDetails.toString());
						String price = skuDetails.b();
						optionsMenu.findItem(R.id.action_buy_full_function)
								.setTitle(getString(R.string.buy_full_function) + ":" + price);
						// Cached under the key from c(). buyFullFunctions fetches the product id
						// string, so a purchase can start only when these match.
						skuDetailsMap.put(skuDetails.c(), skuDetails);
					}
				} else {
					Log.d("IAB", "No sku found from query");
				}
			}
		});
	}

	public final void queryPurchases() {
		c.b.a.a.h purchasesResponseListener = (billingResult, list) -> {
			// Only a zero result with a non-null list is examined. Each purchase whose b() is 1
			// triggers an unlock, once per matching purchase, with no acknowledgement step here.
			if (billingResult.a() == 0 && list != null) {
				for (Purchase purchase : list) {
					if (purchase != null && purchase.b() == 1) {
						Log.d("IAB", "queryPurchases() Existing purchases");
						if (!testBuyOffline) {
							onPremiumUnlocked();
						}
					}
				}
			}
		};
		// Called once billing connects in setupBilling, and again from purchaseListener's code 7
		// branch.
		billingClient.e("inapp", purchasesResponseListener);
	}

	/**
	 * Two chained asynchronous steps. When the first task succeeds (task.h()), its ReviewInfo is
	 * stored and passed back to reviewManager together with this activity. Each stage's failure
	 * listener only logs, so neither step changes app state beyond reviewInfo.
	 */
	public final void requestReviewFlow() {
		reviewManager.b().a(new c.c.b.b.a.g.a_2<ReviewInfo>() {
			@Override
			public void a(c.c.b.b.a.g.e_2<ReviewInfo> task) {
				if (task.h()) {
					reviewInfo = task.f();
					reviewManager.a(MainActivity.this, reviewInfo).b(new c.c.b.b.a.g.b_2() {
						@Override
						public void b(Exception ex) {
							Log.d("TUNER", "Rating Failed");
						}
					}).a(new c.c.b.b.a.g.a_2<Void>() {
						@Override
						public void a(c.c.b.b.a.g.e_2<Void> flowTask) {
							Log.d("TUNER", "Rete us Completed");
						}
					});
				}
			}
		}).b(new c.c.b.b.a.g.b_2() {
			@Override
			public void b(Exception ex) {
				Log.d("TUNER", "In-App Request Failed");
			}
		});
	}

	/**
	 * Counts one call, and persists the count, whenever mic access is granted and prompting is
	 * enabled. On reaching rateUsInterval it stores "0" in the file, takes one off adCooldown and
	 * shows the dialog. Example: with 30 stored, the next call writes 31, then "0", and opens
	 * RateUsDialog.
	 */
	public final void maybeShowRateUs() {
		if (audioPermissionState != permissionGrantedState || !showRateUs) {
			return;
		}
		writeFile(String.valueOf(++rateUsCount), "rateus");
		if (rateUsCount >= rateUsInterval) {
			if (adCooldown > 0) {
				adCooldown--;
			}
			writeFile(String.valueOf(rateUsCount), "rateus");
			Log.d("TUNER", "Showing rate us alert dialog:");
			writeFile("0", "rateus");
			showRateUsDialog();
		}
	}

	/**
	 * Returns the file's text with line breaks removed, or "0" when the file does not exist. A
	 * missing stamp therefore parses as 0 in Long.parseLong(readFile("freeUseTime")), and
	 * equals("true") checks fail. An existing empty file yields an empty string instead.
	 */
	public String readFile(String fileName) {
		File dir = getFilesDir();
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return "0";
		}
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			br = new BufferedReader(new InputStreamReader(openFileInput(fileName)));
			// Lines are concatenated without separators, so a single-line value written by
			// writeFile comes back unchanged.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Restores five settings from the "UserInfo" preferences written by savePreferences. An empty
	 * string means never saved and falls back to a default, except Instrument, which then keeps
	 * its current value. Values are stored as strings, so A4 comes back through parseDouble (e.g.
	 * "442.0") and the rest through parseInt.
	 */
	public void loadPreferences() {
		SharedPreferences prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String s = prefs.getString("A4", "");
		if (s.equals("")) {
			tuneModel.a4Frequency = tuneData.defaultReferencePitch;
		} else {
			tuneModel.a4Frequency = Double.parseDouble(s);
		}
		// The meter's reference frequency must follow a4Frequency; every place that changes A4
		// updates both.
		noteLayout.referenceFrequency = tuneModel.a4Frequency;
		s = prefs.getString("Instrument", "");
		if (!s.equals("")) {
			tuneData.selectedInstrument = Integer.parseInt(s);
		}
		s = prefs.getString("NoteStyle", "");
		if (s.equals("")) {
			tuneModel.noteStyle = 1;
		} else {
			tuneModel.noteStyle = Integer.parseInt(s);
		}
		s = prefs.getString("ModeNum", "");
		if (s.equals("")) {
			tuneData.mode = tuneData.defaultMode;
		} else {
			tuneData.mode = Integer.parseInt(s);
		}
		s = prefs.getString("TuneNum", "");
		if (s.equals("")) {
			tuneData.tuneNum = 1;
		} else {
			tuneData.tuneNum = Integer.parseInt(s);
		}
	}

	public final void removeBeatButtons() {
		// Uses the current beats and subdivision to know which cells exist. Callers must therefore
		// call it before changing either value, then rebuild with buildBeatGrid.
		int count = layoutSpec.beatState.beats;
		int subdiv = layoutSpec.beatState.subdivision;
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < subdiv; j++) {
				ViewGroup layout = (ViewGroup) beatGridButtons[i][j].getParent();
				if (layout != null) {
					layout.removeView(beatGridButtons[i][j]);
				}
			}
		}
	}

	/**
	 * Expects buildLedButtons to have filled both arrays. setTunerVisibility calls it on leaving
	 * metronome mode, after entering metronome mode built them.
	 */
	public final void removeLedButtons() {
		for (int i = 0; i < 18; i++) {
			ViewGroup layout = (ViewGroup) ledGreenButtons[i].getParent();
			if (layout != null) {
				layout.removeView(ledGreenButtons[i]);
			}
			ViewGroup markLayout = (ViewGroup) tempoMarkButtons[i].getParent();
			if (markLayout != null) {
				markLayout.removeView(tempoMarkButtons[i]);
			}
		}
	}

	/**
	 * Returns false only when b.g.d.a_2.k holds. Both not-granted branches pass RECORD_AUDIO with
	 * request code 1 to b.g.d.a_2.j, and onRequestPermissionsResult handles code 1. When the
	 * permission is already granted, it marks the state and binds the Pd service at once. onCreate
	 * ignores the return value.
	 */
	public final boolean checkRecordPermission() {
		if (b.g.e.a_2.a(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (b.g.d.a_2.k(this, Manifest.permission.RECORD_AUDIO)) {
				b.g.d.a_2.j(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
				return false;
			}
			b.g.d.a_2.j(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
			return true;
		}
		// Reached only when the first check found the permission granted.
		if (b.g.e.a_2.a(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			audioPermissionState = permissionGrantedState;
			bindPdService();
		}
		return true;
	}

	/**
	 * Restores the default mode and tuning, redraws the string overlays, selects AUTO and plays
	 * the last sound in noteResourceIds.
	 */
	public final void resetTunerDefaults() {
		syncPickerSelection();
		updateStringButtons();
		modeRadioButtons[tuneData.stringCount].setChecked(true);
		playReferenceTone(noteResourceIds[noteResourceIds.length - 1]);
	}

	/**
	 * Puts both pickers and tuneData back to the defaults in the same order selectPreset uses:
	 * mode selection, rebuilt tuning list, stored modeIndex, then tuning selection and note
	 * labels.
	 */
	public final void syncPickerSelection() {
		pickerLists[0].setSelection(tuneData.defaultMode - 1);
		pickerLists[0].setSelected(true);
		tuningNameList.clear();
		buildRightPicker(tuneData.defaultMode);
		tuneData.state.modeIndex = tuneData.defaultMode;
		pickerLists[1].setSelection(tuneData.defaultTune - 1);
		pickerLists[1].setSelected(true);
		updateStringNames(tuneData.defaultTune);
	}

	/**
	 * Used by logComplaint when debugMode is on; shows the message with a single OK button.
	 */
	public void showAlert(String message) {
		b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(this);
		builder.d(true);
		builder.h(message);
		builder.j(getString(R.string.ok), null);
		Log.d("TUNER", "Showing alert dialog: " + message);
		builder.a().show();
	}

	/**
	 * Example: a 1080 × 2340 screen with a 168 px action bar and a 66 px status bar gives
	 * widthScale 1.5 and heightScale (2340 − 168 − 66) / 1118 ≈ 1.884. At 420 dpi, fontScale is
	 * 1.884 × 320 / 420 ≈ 1.435. loadDisplayMetrics and both bar heights must be set first, as
	 * onCreate does.
	 */
	public final void computeLayoutScale() {
		widthScale = screenWidth / designWidth;
		heightScale = (screenHeight - actionBarHeight - statusBarHeight) / designHeight;
		fontScale = heightScale * REFERENCE_DPI / densityDpi;   // fonts relative to 320 dpi
	}

	/**
	 * Called when an interstitial loads. It offers the watch-ad dialog when no free-use window
	 * runs and the stored stamp is 0 or older than freeHours. The new stamp is written before the
	 * dialog, so later loads within a day do not ask again.
	 */
	public final void checkFreeUseTime() {
		if (audioPermissionState != permissionGrantedState) {
			return;
		}
		if (readFile("freeUseFlag").equals("true")) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		long userUseTime = Long.parseLong(readFile("freeUseTime"));
		// A stamp of 0 means no window was started, or onResume or the free-ad menu reset it.
		// Example: a stamp from 25 hours ago exceeds the 24-hour window and triggers the offer,
		// while one from 2 hours ago does nothing.
		if (userUseTime == 0L || currentTime >= userUseTime + freeHours * 60.0 * 60.0 * 1000.0) {
			writeFile(Long.toString(System.currentTimeMillis()), "freeUseTime");
			showWatchAdDialog();
		}
	}

	/**
	 * Builds the mode list in the left part of the picker area. Each list is pickerWidth ×
	 * widthScale / pickerCount wide, so 600 design units at 1.5 with 2 pickers gives 450 px. Each
	 * row is pickerHeight × heightScale / visibleRows tall, so exactly visibleRows rows fill the
	 * list.
	 */
	public void buildLeftPicker() {
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		pickerLists[0] = new ListView(this);
		float width = tuneData.pickerWidth * widthScale / tuneData.pickerCount;
		layout.addView(pickerLists[0], (int) width, (int) (tuneData.pickerHeight * heightScale));
		pickerLists[0].setX(tuneData.pickerX * widthScale);
		pickerLists[0].setY(tuneData.pickerY * heightScale + topOffset);
		final int color = b.g.e.a_2.b(this, R.color.left_tune_picker_font);
		// getView restyles every row it returns, so recycled rows keep the centred, coloured and
		// scaled text. leftRowText ends up pointing at the last row styled.
		pickerAdapters[0] = new ArrayAdapter<String>(this, R.layout.list_row, tuneData.modeNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				ViewGroup.LayoutParams params = row.getLayoutParams();
				leftRowText = row.findViewById(android.R.id.text1);
				leftRowText.setGravity(Gravity.CENTER);
				leftRowText.setTextColor(color);
				leftRowText.setTextSize(tuneData.pickerTextSize * fontScale);
				params.height = (int) (tuneData.pickerHeight * heightScale / tuneData.visibleRows);
				row.setLayoutParams(params);
				return row;
			}
		};
		pickerLists[0].setAdapter(pickerAdapters[0]);
		pickerLists[0].setOnScrollListener(new PickerScrollListener());
		pickerLists[0].setSelection(tuneData.defaultMode - 1);
		pickerLists[0].setSelected(true);
	}

	/**
	 * Example: 12 beats shows "1" and "2"; 7 beats leaves the tens slot as num_empty and shows
	 * "7". Only two digit slots exist, so beats must stay below 100.
	 */
	public void updateBeatDigits() {
		int beats = layoutSpec.beatState.beats;
		int units = beats % 10;
		int tens = beats / 10;
		setDigitImage(beatDigitButtons[1], units);
		if (tens == 0) {
			beatDigitButtons[0].setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
		} else {
			setDigitImage(beatDigitButtons[0], tens);
		}
	}

	/**
	 * Reapplies a saved mode and tuning. The tuning list is rebuilt for modeIndex, but the saved
	 * tuning is honoured only when premium is unlocked or a free-use window is active; otherwise
	 * the default tuning is shown.
	 */
	public final void selectPreset(int modeIndex, int tuneIndex) {
		pickerLists[0].setSelection(modeIndex - 1);
		pickerLists[0].setSelected(true);
		tuningNameList.clear();
		buildRightPicker(modeIndex);
		long now = System.currentTimeMillis();
		long startTime = Long.parseLong(readFile("freeUseTime"));
		// Free use counts only while the flag reads "true" and now is earlier than stamp +
		// freeHours. Example: a stamp 3 hours old gives the saved tune, while one 30 hours old
		// gives the default.
		int freeUseActive = readFile("freeUseFlag").equals("true")
				&& now < startTime + freeHours * 60.0 * 60.0 * 1000.0 ? 1 : 0;
		tuneData.state.modeIndex = modeIndex;
		if (!premiumUnlocked && freeUseActive != 1) {
			pickerLists[1].setSelection(tuneData.defaultTune - 1);
			pickerLists[1].setSelected(true);
			updateStringNames(tuneData.defaultTune);
		} else {
			pickerLists[1].setSelection(tuneIndex - 1);
			pickerLists[1].setSelected(true);
			updateStringNames(tuneIndex);
		}
	}

	// lights up the note display for a string that is in tune
	public final void highlightButton(int stringIndex) {
		// A selectedIndex equal to stringCount means AUTO, where any string may light up;
		// otherwise only the selected string does.
		if (tuneData.selectedIndex == tuneData.stringCount || tuneData.selectedIndex == stringIndex) {
			indicatorLight.setVisibility(View.VISIBLE);
			indicatorLight.startAnimation(blinkAnimation);
			noteButtons[stringIndex].setTextColor(Color.GREEN);
			noteButtons[stringIndex].startAnimation(blinkAnimation);
			stringButtons[stringIndex].setVisibility(View.VISIBLE);
			stringButtons[stringIndex].startAnimation(blinkAnimation);
			frequencyLabel.setTextColor(Color.GREEN);
			centsLabel.setTextColor(Color.GREEN);
			noteFrequencyLabel.setTextColor(Color.GREEN);
		}
	}

	public void buildRightPicker(int modeIndex) {
		// tuneData must switch to the new mode first, so the tuning names read below and the MIDI
		// tables used by updateStringNames belong to it. modeIndex is 1-based.
		tuneData.SelectTuneModel(modeIndex);
		currentMode = modeIndex - 1;
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		// The previous tuning list is removed, and a new ListView with its own adapter and scroll
		// listener goes in the same spot, right of the mode list. Selecting a row is left to the
		// caller.
		layout.removeView(pickerLists[1]);
		pickerLists[1] = new ListView(this);
		float width = tuneData.pickerWidth * widthScale / tuneData.pickerCount;
		layout.addView(pickerLists[1], (int) width, (int) (tuneData.pickerHeight * heightScale));
		pickerLists[1].setX(tuneData.pickerX * widthScale + width);
		pickerLists[1].setY(tuneData.pickerY * heightScale + topOffset);
		tuningNameList = new ArrayList<>(Arrays.asList(tuneData.tuningNames[modeIndex]));
		final int color = b.g.e.a_2.b(this, R.color.right_tune_picker_font);
		pickerAdapters[1] = new ArrayAdapter<String>(this, R.layout.list_row, tuningNameList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				ViewGroup.LayoutParams params = row.getLayoutParams();
				rightRowText = row.findViewById(android.R.id.text1);
				rightRowText.setGravity(Gravity.CENTER);
				rightRowText.setTextColor(color);
				rightRowText.setTextSize((int) (tuneData.pickerTextSize * fontScale));
				params.height = (int) (tuneData.pickerHeight * heightScale / tuneData.visibleRows);
				row.setLayoutParams(params);
				return row;
			}
		};
		pickerLists[1].setAdapter(pickerAdapters[1]);
		pickerLists[1].setOnScrollListener(new PickerScrollListener());
	}

	/**
	 * Splits bpm into digit images, so 120 → "1", "2", "0" and 60 → blank, "6", "0". It then
	 * lights the LED of any preset equal to bpm and shows the tempo mark of every preset whose
	 * presetBpm..presetBpmEnd range contains it.
	 */
	public void updateBpmDisplay() {
		int value = layoutSpec.beatState.bpm;
		int units = value % 10;
		// Tens come from value % 100 / 10, so 105 shows 1, 0, 5.
		int tens = value % 100 / 10;
		int hundreds = value / 100;
		setDigitImage(bpmDigitButtons[2], units);
		setDigitImage(bpmDigitButtons[1], tens);
		if (hundreds == 0) {
			bpmDigitButtons[0].setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
		} else {
			setDigitImage(bpmDigitButtons[0], hundreds);
		}
		for (int i = 0; i < 18; i++) {
			ledGreenButtons[i].setVisibility(View.GONE);
			tempoMarkButtons[i].setVisibility(View.GONE);
			if (value == layoutSpec.presetBpm[i]) {
				ledGreenButtons[i].setVisibility(View.VISIBLE);
			}
			if (value >= layoutSpec.presetBpm[i] && value <= layoutSpec.presetBpmEnd[i]) {
				tempoMarkButtons[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears any earlier pending request, so only pressing watch in this dialog arms startFreeUse
	 * for the next interstitial dismissal.
	 */
	public final void showWatchAdDialog() {
		watchAdPending = false;
		new WatchAdDialog(this).show();
	}

	/**
	 * Persists ownership in "mIsPremium", which onCreate, onResume, buyFullFunctions and the
	 * free-ad menu read. It also writes "false" to "freeUseFlag", destroys both ad objects and
	 * redraws the backgrounds for the premium look.
	 */
	public final void onPremiumUnlocked() {
		Log.d("IAB", "buiedProcess");
		premiumUnlocked = true;
		writeFile("true", "mIsPremium");
		writeFile("false", "freeUseFlag");
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		updateStringButtons();
	}

	/**
	 * Each tip toggles independently between visible and invisible. The second tip's toggle also
	 * drives the shared timer: showing it starts the helpTipTimeout countdown, and hiding it stops
	 * and zeroes the count. Positions come from noteLayout and tuneData design coordinates, scaled
	 * like the other views.
	 */
	public final void showHelpTips() {
		int textSize = (int) (fontScale * 16.0F);
		String help2 = getString(R.string.help_2);
		String help3 = getString(R.string.help_3);
		String help4 = getString(R.string.help_4);
		String version = "(Ver# 2.4.10 )";
		TextView helpTip1 = findViewById(R.id.helpTip1);
		helpTip1.setText(version);
		float size = textSize;
		helpTip1.setTextSize(size);
		if (helpTip1.getVisibility() == View.VISIBLE) {
			helpTip1.setVisibility(View.INVISIBLE);
		} else {
			helpTip1.setVisibility(View.VISIBLE);
		}
		TextView helpTip2 = findViewById(R.id.helpTip2);
		helpTip2.setText(help2);
		helpTip2.setTextSize(size);
		helpTip2.setX((float) (noteLayout.radioX * widthScale));
		helpTip2.setY((float) ((noteLayout.radioY + noteLayout.radioTextSize * 3.0) * heightScale) + topOffset);
		helpTip2.setWidth((int) (screenWidth / 2.0F));
		if (helpTip2.getVisibility() == View.VISIBLE) {
			helpTip2.setVisibility(View.INVISIBLE);
			timerRunning = false;
			elapsedSeconds = 0;
			helpTipShowing = false;
		} else {
			helpTip2.setVisibility(View.VISIBLE);
			timerRunning = true;
			helpTipShowing = true;
		}
		if (noteResourceIds.length > 1) {
			TextView helpTip3 = findViewById(R.id.helpTip3);
			helpTip3.setText(help3);
			helpTip3.setTextSize(size);
			helpTip3.setX((float) ((noteLayout.meterX - noteLayout.buttonWidth) * widthScale));
			helpTip3.setY((float) ((noteLayout.meterY - noteLayout.buttonHeight) * heightScale) + topOffset);
			helpTip3.setWidth((int) (tuneData.pickerWidth * widthScale));
			if (helpTip3.getVisibility() == View.VISIBLE) {
				helpTip3.setVisibility(View.INVISIBLE);
			} else {
				helpTip3.setVisibility(View.VISIBLE);
			}
		}
		TextView helpTip4 = findViewById(R.id.helpTip4);
		helpTip4.setText(help4);
		helpTip4.setTextSize(size);
		helpTip4.setX((float) ((noteLayout.meterX - noteLayout.buttonWidth) * widthScale));
		helpTip4.setY((topOffset + tuneData.pickerY + tuneData.pickerHeight / 2) * heightScale);
		helpTip4.setWidth((int) (tuneData.pickerWidth * widthScale));
		if (helpTip4.getVisibility() == View.VISIBLE) {
			helpTip4.setVisibility(View.INVISIBLE);
		} else {
			helpTip4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in order. A stored "mIsPremium" of "true" unlocks with a toast, and
	 * testBuyOffline unlocks directly. Missing product details restart setupBilling and return, so
	 * the user has to ask again once details arrive. Only then are adCooldown and rateUsCount each
	 * lowered by one, and billingClient.c receives this activity with parameters built from the
	 * cached details.
	 */
	public void buyFullFunctions() {
		Log.d("IAB", "buyFullFunctions: launching purchase flow for upgrade.");
		if (readFile("mIsPremium").equals("true")) {
			Log.d("IAB", "buyFullFunctions() : item owned.");
			Toast.makeText(this, getString(R.string.item_owned), Toast.LENGTH_SHORT).show();
			onPremiumUnlocked();
			return;
		}
		if (testBuyOffline) {
			Log.d("IAB", "buyFullFunctions() : TEST_BUY_OFFLINE.");
			logComplaint("buyFullFunctions() :\u3000TEST_BUY_OFFLINE");
			onPremiumUnlocked();
			return;
		}
		SkuDetails skuDetails = skuDetailsMap.get("com.kme.baglamatuner.allfunction");
		if (skuDetails == null) {
			Log.d("IAB", "buyFullFunctions() : skuDetails=null.");
			logComplaint("buyFullFunctions() :\u3000skuDetails=null =>  call iabSetup() again");
			setupBilling();
			return;
		}
		if (adCooldown > 0) {
			adCooldown--;
		}
		if (rateUsCount > 0) {
			rateUsCount--;
		}
		f_2 purchaseParams = f_2.b().b(skuDetailsMap.get("com.kme.baglamatuner.allfunction")).a();
		billingClient.c(this, purchaseParams);
	}

	/**
	 * Shows nothing when premium. If either ad object is missing, the ad chain is reinitialised.
	 * Otherwise a ready interstitial shows and sets adCounter; later calls return until adCooldown
	 * reaches adFrequency, then reset both counters and try again. An interstitial that is not
	 * ready also resets the counters and reinitialises ads.
	 */
	public final void showInterstitialIfReady() {
		if (premiumUnlocked) {
			return;
		}
		if (interstitialAd != null && bannerAd != null) {
			// A positive adCounter means an interstitial has already shown since the last reset.
			if (adCounter > 0) {
				if (adCooldown < adFrequency) {
					return;
				}
				adCounter = 0;
				adCooldown = 0;
			}
			if (interstitialAd.isReady()) {
				adCounter++;
				interstitialAd.show();
			} else {
				adCounter = 0;
				adCooldown = 0;
				initAdConsent();
			}
			return;
		}
		initAdConsent();
	}

	/**
	 * Keeps groupIndex and tuneNum equal. Labels come from tuneModel.noteLabel on that tuning's
	 * MIDI notes, so a note-style change shows only after this reruns.
	 */
	public void updateStringNames(int tuneIndex) {
		tuneData.state.groupIndex = tuneIndex;
		tuneData.tuneNum = tuneIndex;
		for (int i = 0; i < tuneData.stringCount; i++) {
			noteButtons[i].setText(tuneModel.noteLabel(tuneData.state.midiNotes[tuneData.state.groupIndex][i]));
		}
	}

	/**
	 * Called from onInterstitialFailed.
	 */
	public final void showNoAdToast() {
		Toast.makeText(this, getString(R.string.no_ad) + "...", Toast.LENGTH_LONG).show();
	}

	/**
	 * Paints the idle colours that buildBeatGrid also uses: row 0 of each beat in the darker shade
	 * and subdivision rows in the lighter one. onMetronomeBeat restores these same colours when it
	 * moves on.
	 */
	public final void clearBeatGrid() {
		int beats = layoutSpec.beatState.beats;
		int subdiv = layoutSpec.beatState.subdivision;
		for (int i = 0; i < beats; i++) {
			for (int j = 0; j < subdiv; j++) {
				if (j == 0) {
					beatGridButtons[i][j].setBackgroundColor(Color.rgb(50, 55, 65));
				} else {
					beatGridButtons[i][j].setBackgroundColor(Color.rgb(103, 112, 134));
				}
			}
		}
	}

	/**
	 * Digits outside 0..9 leave the button unchanged. Callers pass values already reduced with %
	 * 10 or / 10.
	 */
	public void setDigitImage(ImageButton button, int digit) {
		switch (digit) {
		case 0:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_0));
			break;
		case 1:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_1));
			break;
		case 2:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_2));
			break;
		case 3:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_3));
			break;
		case 4:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_4));
			break;
		case 5:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_5));
			break;
		case 6:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_6));
			break;
		case 7:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_7));
			break;
		case 8:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_8));
			break;
		case 9:
			button.setBackground(b.g.e.a_2.d(this, R.drawable.num_9));
			break;
		default:
			break;
		}
	}

	/**
	 * Always logs; with debugMode on it also shows the message through showAlert.
	 */
	public void logComplaint(String msg) {
		Log.d("TUNER", "complain msg: " + msg);
		if (debugMode) {
			showAlert("COMPLAIN: " + msg);
		}
	}

	/**
	 * showRateUs stays false until the dialog's later button sets it again, so maybeShowRateUs
	 * stops counting in the meantime.
	 */
	public final void showRateUsDialog() {
		showRateUs = false;
		new RateUsDialog(this).show();
	}

	/**
	 * Runs from buildControls and again on every switch into metronome mode. Each call adds a
	 * fresh hidden view and the field then points to it, until setTunerVisibility shows it.
	 */
	public final void createMetronomeButton() {
		metronomeButton = new ImageButton(this);
		metronomeButton.setAnimation(blinkAnimation);
		metronomeButton.setId(metronomeButtonId);
		metronomeButton.setOnClickListener(this);
		metronomeButton.setX(layoutSpec.metronomeRegion.x * widthScale);
		metronomeButton.setY(layoutSpec.metronomeRegion.y * heightScale + topOffset);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.metronomeRegion.width * widthScale),
				(int) (layoutSpec.metronomeRegion.height * heightScale));
		metronomeButton.setBackgroundColor(Color.TRANSPARENT);
		metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
		((RelativeLayout) findViewById(R.id.relativelayoutID)).addView(metronomeButton, params);
		metronomeButton.setVisibility(View.GONE);
		metronomeButton.setEnabled(true);
	}

	/**
	 * Needs pdService, so it is reached from initPdAudio inside the service-connected callback.
	 */
	public final void startAudioIfStopped() {
		if (!pdService.isRunning()) {
			pdService.startAudio();
		}
	}

	/**
	 * Cells leave a 2-unit gap. With a 640-unit-wide grid and 4 beats, each cell is 158 wide and
	 * starts 160 apart; with subdivision 2 over 200 units, each cell is 98 high. Each call creates
	 * new views, so the previous grid must already be removed with removeBeatButtons.
	 */
	public final void buildBeatGrid(int visibility) {
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		int beats = layoutSpec.beatState.beats;
		int subdivCount = layoutSpec.beatState.subdivision;
		float beatCellWidth = layoutSpec.gridRegion.width / beats - 2.0F;
		float beatCellHeight = layoutSpec.gridRegion.height / subdivCount - 2.0F;
		for (int i = 0; i < beats; i++) {
			float cellX = (layoutSpec.gridRegion.x + i * (beatCellWidth + 2.0F)) * widthScale;
			for (int j = 0; j < subdivCount; j++) {
				float cellY = (layoutSpec.gridRegion.y + j * (beatCellHeight + 2.0F)) * heightScale;
				beatGridButtons[i][j] = new ImageButton(this);
				beatGridButtons[i][j].setAnimation(blinkAnimation);
				beatGridButtons[i][j].setX(cellX);
				beatGridButtons[i][j].setY(cellY + topOffset);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (widthScale * beatCellWidth),
						(int) (heightScale * beatCellHeight));
				if (j == 0) {
					beatGridButtons[i][j].setBackgroundColor(Color.rgb(50, 55, 65));
				} else {
					beatGridButtons[i][j].setBackgroundColor(Color.rgb(103, 112, 134));
				}
				layout.addView(beatGridButtons[i][j], params);
				beatGridButtons[i][j].setVisibility(visibility);
				beatGridButtons[i][j].setEnabled(false);
			}
		}
	}

	/**
	 * shutdownNow stops further scheduling, but a message already posted to repeatHandler can
	 * still apply one more step.
	 */
	public final void stopRepeatPress() {
		if (repeatExecutor != null) {
			repeatExecutor.shutdownNow();
			repeatExecutor = null;
		}
	}

	/**
	 * Builds 18 LEDs and 18 tempo-mark images from [x, y, width, height] design rects. Mark i gets
	 * the i-th drawable in the switch, matching preset i in presetBpm. The caller chooses the
	 * starting visibility, and updateBpmDisplay later shows the matching ones.
	 */
	public final void buildLedButtons(int visibility) {
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		RelativeLayout.LayoutParams params;
		for (int i = 0; i < 18; i++) {
			ledGreenButtons[i] = new ImageButton(this);
			ledGreenButtons[i].setAnimation(blinkAnimation);
			ledGreenButtons[i].setX(layoutSpec.ledGreenRects[i][0] * widthScale);
			ledGreenButtons[i].setY(layoutSpec.ledGreenRects[i][1] * heightScale + topOffset);
			params = new RelativeLayout.LayoutParams(
					(int) (layoutSpec.ledGreenRects[i][2] * widthScale),
					(int) (layoutSpec.ledGreenRects[i][3] * heightScale));
			ledGreenButtons[i].setBackgroundColor(Color.TRANSPARENT);
			ledGreenButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.led_light_green));
			layout.addView(ledGreenButtons[i], params);
			ledGreenButtons[i].setVisibility(visibility);
			ledGreenButtons[i].setEnabled(false);
			tempoMarkButtons[i] = new ImageButton(this);
			tempoMarkButtons[i].setX(layoutSpec.tempoMarkRects[i][0] * widthScale);
			tempoMarkButtons[i].setY(layoutSpec.tempoMarkRects[i][1] * heightScale + topOffset);
			params = new RelativeLayout.LayoutParams(
					(int) (layoutSpec.tempoMarkRects[i][2] * widthScale),
					(int) (layoutSpec.tempoMarkRects[i][3] * heightScale));
			tempoMarkButtons[i].setBackgroundColor(Color.TRANSPARENT);
			switch (i) {
			case 0:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.grave));
				break;
			case 1:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.largo));
				break;
			case 2:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.lento));
				break;
			case 3:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.larghetto));
				break;
			case 4:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.adagio));
				break;
			case 5:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.adagietto));
				break;
			case 6:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.andante));
				break;
			case 7:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.marcia_moderato));
				break;
			case 8:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.andantino));
				break;
			case 9:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.andante_moderato));
				break;
			case 10:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.moderato));
				break;
			case 11:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.allegretto));
				break;
			case 12:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.allegro_moderato));
				break;
			case 13:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.allegro));
				break;
			case 14:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.vivace));
				break;
			case 15:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.presto));
				break;
			case 16:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.vivacissimo));
				break;
			case 17:
				tempoMarkButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.prestissimo));
				break;
			default:
				break;
			}
			layout.addView(tempoMarkButtons[i], params);
			tempoMarkButtons[i].setVisibility(visibility);
			tempoMarkButtons[i].setEnabled(false);
		}
	}

	/**
	 * Shows only the last digit of subdivision.
	 */
	public void updateSubdivisionDigit() {
		int val = layoutSpec.beatState.subdivision % 10;
		setDigitImage(subdivisionDigitImage, val);
	}

	/**
	 * Example: 125 s gives minutesPart 2 and secondsPart 5, shown as "02:05". Minutes are padded
	 * only below 10, so 100 minutes shows "100:00".
	 */
	public void updateTimerText() {
		secondsPart = elapsedSeconds % 60;
		minutesPart = elapsedSeconds / 60;
		String minute;
		if (minutesPart < 10) {
			minute = "0" + minutesPart;
		} else {
			minute = "" + minutesPart;
		}
		String time = secondsPart < 10 ? minute + ":0" + secondsPart : minute + ":" + secondsPart;
		timerText.setText(time);
	}

	/**
	 * Hides every string overlay and gives tuner views the requested visibility and metronome
	 * views the opposite. The grid and LEDs are built or removed according to metronomeMode, so
	 * callers set metronomeMode before calling, as onOptionsItemSelected does.
	 */
	public final void setTunerVisibility(int visibility) {
		hintText.setVisibility(visibility);
		for (int i = 0; i < tuneData.stringCount; i++) {
			stringButtons[i].setVisibility(View.GONE);
			markerLabels[i].setVisibility(visibility);
			tuneOffsetLabels[i].setVisibility(visibility);
			noteButtons[i].setVisibility(visibility);
		}
		noteNameLabel.setVisibility(visibility);
		octaveLabel.setVisibility(visibility);
		frequencyLabel.setVisibility(visibility);
		centsLabel.setVisibility(visibility);
		noteFrequencyLabel.setVisibility(visibility);
		pitchBar.setVisibility(visibility);
		indicatorLight.setVisibility(visibility);
		modeRadioGroup.setVisibility(visibility);
		tunePickerBackground.setVisibility(visibility);
		pickerLists[0].setVisibility(visibility);
		pickerLists[1].setVisibility(visibility);
		// metronome views are shown when the tuner views are hidden
		int metronomeVisibility;
		if (visibility == View.GONE) {
			metronomeVisibility = View.VISIBLE;
		} else {
			metronomeVisibility = View.GONE;
		}
		metronomeButton.setVisibility(metronomeVisibility);
		beatsUpButton.setVisibility(metronomeVisibility);
		beatsDownButton.setVisibility(metronomeVisibility);
		noteValueUpButton.setVisibility(metronomeVisibility);
		noteValueDownButton.setVisibility(metronomeVisibility);
		noteValueImage.setVisibility(metronomeVisibility);
		bpmUpButton.setVisibility(metronomeVisibility);
		bpmDownButton.setVisibility(metronomeVisibility);
		subdivisionMinusButton.setVisibility(metronomeVisibility);
		subdivisionPlusButton.setVisibility(metronomeVisibility);
		subdivisionDigitImage.setVisibility(metronomeVisibility);
		timerText.setVisibility(metronomeVisibility);
		for (int i = 0; i < 3; i++) {
			bpmDigitButtons[i].setVisibility(metronomeVisibility);
		}
		for (int i = 0; i < 2; i++) {
			noteValueDigitButtons[i].setVisibility(metronomeVisibility);
			beatDigitButtons[i].setVisibility(metronomeVisibility);
		}
		for (int i = 0; i < 18; i++) {
			presetButtons[i].setVisibility(metronomeVisibility);
		}
		// The LEDs are built hidden; updateBpmDisplay, called next in onOptionsItemSelected,
		// reveals the ones for the current bpm.
		if (metronomeMode) {
			buildBeatGrid(View.VISIBLE);
			buildLedButtons(View.GONE);
		} else {
			removeBeatButtons();
			removeLedButtons();
		}
	}

	/**
	 * Display path for each detected pitch. It refreshes selectedIndex from the radio group,
	 * updates tuneModel and the meter, clears the display and writes the text labels. Then, for
	 * each string, it positions the marker and picks colour, symbol and hint from the string's
	 * needle offset.
	 */
	public final void displayPitch(double midiNote) {
		tuneData.selectedIndex = modeRadioGroup.getCheckedRadioButtonId();
		// With no radio checked, the group is cleared and AUTO is assumed.
		if (tuneData.selectedIndex == -1) {
			modeRadioGroup.check(tuneData.selectedIndex);
			tuneData.selectedIndex = tuneData.stringCount;
		}
		tuneModel.updateFromPitch(midiNote);
		clearNoteDisplay();
		pitchBar.setX(tuneModel.display.barRegion.x * widthScale);
		// The pitch bar stays transparent without premium.
		if (!premiumUnlocked) {
			pitchBar.setBackgroundColor(Color.TRANSPARENT);
		} else {
			pitchBar.setBackgroundColor(tuneModel.display.backgroundColor);
		}
		noteNameLabel.setText(tuneModel.display.noteName);
		octaveLabel.setText(tuneModel.display.octave);
		frequencyLabel.setText(tuneModel.display.frequency);
		centsLabel.setText(tuneModel.display.cents);
		noteFrequencyLabel.setText(tuneModel.display.noteFrequency);
		// Passes tuneModel's pitch relative to A4 to the meter, which fills the needleOffsets,
		// centsLabels and symbols read below.
		noteLayout.updatePitch(tuneModel.midiAgainstA4);
		// cents text below each string
		for (int i = 0; i < tuneData.stringCount; i++) {
			// In AUTO every string shows its cents text; otherwise only the selected string does.
			if (tuneData.selectedIndex == tuneData.stringCount) {
				tuneOffsetLabels[i].setText(noteLayout.centsLabels[i]);
			} else if (tuneData.selectedIndex == i) {
				tuneOffsetLabels[i].setText(noteLayout.centsLabels[i]);
			} else {
				tuneOffsetLabels[i].setText(" ");
			}
		}
		float hintX = 0.0F;
		float hintY = 0.0F;
		for (int i = 0; i < tuneData.stringCount; i++) {
			// The symbol from noteLayout selects the marker geometry. For the first literal, the
			// marker's x follows meterY plus the needle offset and its y follows the string
			// column. Otherwise x sits at the column, shifted left by labelHeight for the second
			// literal, and y follows the needle offset; the hint goes at the column or one
			// hintWidth to its left, level with the meter centre.
			if (noteLayout.playSymbols[i] == "\u25bc") {
				double meterY = noteLayout.meterY;
				double labelPos = noteLayout.needleOffsets[i] + meterY;
				float labelX = (float) (labelPos * heightScale - labelHeight / 2);
				float labelY = (float) (meterY + i * noteLayout.columnSpacing) * heightScale;
				markerLabels[i].setX(labelX);
				markerLabels[i].setY(labelY + topOffset);
			} else {
				double hintBase;
				if (noteLayout.playSymbols[i] == "\u25b6") {
					float labelX = (float) ((noteLayout.meterX + noteLayout.columnSpacing * i) * widthScale) - labelHeight;
					markerLabels[i].setX(labelX);
					hintBase = noteLayout.meterX + i * noteLayout.columnSpacing;
				} else {
					float labelX = (float) (noteLayout.meterX + noteLayout.columnSpacing * i) * widthScale;
					markerLabels[i].setX(labelX);
					hintBase = noteLayout.meterX + i * noteLayout.columnSpacing - noteLayout.hintWidth;
				}
				hintX = (float) (hintBase * widthScale);
				float labelY = (float) ((noteLayout.meterY + noteLayout.needleOffsets[i]) * heightScale - labelHeight / 2);
				markerLabels[i].setY(labelY + topOffset);
				hintY = (float) ((noteLayout.meterY + noteLayout.centerOffset) * heightScale);
			}
			// In range means 0 ≤ needle offset ≤ 2 × centerOffset. Example with centerOffset 100
			// and tolerance 5: offset 108 turns red with a high hint, 97 turns green and
			// highlights the string, and 230 falls to the out-of-range branch.
			if (!(noteLayout.needleOffsets[i] < 0.0) && !(noteLayout.needleOffsets[i] > noteLayout.centerOffset * 2.0)) {
				if (tuneData.selectedIndex == tuneData.stringCount) {
					markerLabels[i].setText(noteLayout.playSymbols[i]);
					stringButtons[i].setVisibility(View.VISIBLE);
				} else if (tuneData.selectedIndex == i) {
					markerLabels[i].setText(noteLayout.playSymbols[i]);
				} else {
					markerLabels[i].setText(noteLayout.outlineSymbols[i]);
				}
				// High and low hints appear only in AUTO or for the selected string.
				if (Math.abs(noteLayout.needleOffsets[i] - noteLayout.centerOffset) > noteLayout.tolerance) {
					markerLabels[i].setTextColor(Color.RED);
					if (tuneData.selectedIndex == tuneData.stringCount || i == tuneData.selectedIndex) {
						hintText.setX(hintX);
						hintText.setY(topOffset + hintY);
						hintText.setBackgroundColor(b.g.e.a_2.b(this, R.color.hi_lo_hint_background));
						if (noteLayout.needleOffsets[i] > noteLayout.centerOffset) {
							hintText.setText(getString(R.string.high));
						} else {
							hintText.setText(getString(R.string.low));
						}
						hintText.startAnimation(blinkAnimation);
					}
				} else {
					markerLabels[i].setTextColor(Color.GREEN);
					markerLabels[i].startAnimation(blinkAnimation);
					highlightButton(i);
				}
			} else {
				// far out of range
				markerLabels[i].setText(noteLayout.outlineSymbols[i]);
				markerLabels[i].setTextColor(Color.LTGRAY);
				markerLabels[i].startAnimation(blinkAnimation);
				// Out of range, the too-low or too-high hint appears only for the selected string,
				// not in AUTO.
				if (tuneData.selectedIndex == i) {
					hintText.setX(hintX);
					hintText.setY(topOffset + hintY);
					hintText.setBackgroundColor(b.g.e.a_2.b(this, R.color.hi_lo_hint_background));
					if (noteLayout.needleOffsets[i] < 0.0) {
						hintText.setText(getString(R.string.too_low));
					} else {
						hintText.setText(getString(R.string.too_high));
					}
					hintText.startAnimation(blinkAnimation);
				}
			}
		}
	}

	/**
	 * Resets texts and colours before each redraw and rereads selectedIndex. String overlays are
	 * hidden only for AUTO or no selection, so a selected string keeps its overlay.
	 */
	public final void clearNoteDisplay() {
		indicatorLight.setVisibility(View.GONE);
		for (int i = 0; i < tuneData.stringCount; i++) {
			noteButtons[i].setTextColor(Color.WHITE);
			tuneOffsetLabels[i].setText(" ");
			markerLabels[i].setText("");
		}
		pitchBar.setBackgroundColor(Color.TRANSPARENT);
		noteNameLabel.setText("");
		octaveLabel.setText("");
		frequencyLabel.setText("");
		frequencyLabel.setTextColor(Color.WHITE);
		centsLabel.setText("");
		centsLabel.setTextColor(Color.WHITE);
		noteFrequencyLabel.setText("");
		noteFrequencyLabel.setTextColor(Color.WHITE);
		tuneData.selectedIndex = modeRadioGroup.getCheckedRadioButtonId();
		if (tuneData.selectedIndex == -1 || tuneData.selectedIndex == tuneData.stringCount) {
			for (int j = 0; j < tuneData.stringCount; j++) {
				stringButtons[j].setVisibility(View.GONE);
			}
		}
		hintText.setText("");
		hintText.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Opens an ACTION_VIEW intent on the URI from the address string resource, with subject and
	 * body extras. When no activity can handle it, a toast shows the settings hint instead.
	 */
	public final void sendFeedbackEmail() {
		String emailAddress = getString(R.string.feed_back_email_address);
		String emailSubject = getString(R.string.feed_back_email_subject);
		String emailBody = getString(R.string.feed_back_email_body);
		String emailCheck = getString(R.string.feed_back_email_setting_check);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(emailAddress));
		intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, emailCheck, Toast.LENGTH_SHORT).show();
		}
	}

	// repeats the button's action every 100 ms while it is held
	public final void startRepeatPress(final int id) {
		// Fires immediately, then 100 ms after each run finishes. It runs off the main thread, so
		// it only posts the button id to repeatHandler. Example: holding for one second at 120 bpm
		// gives about 11 steps, ending near 131.
		repeatExecutor = Executors.newSingleThreadScheduledExecutor();
		repeatExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = id;
				repeatHandler.sendMessage(msg);
			}
		}, 0L, 100L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Outside metronome mode, picks the background by premium state and by whether currentMode
	 * exceeds 6, then relabels the radios. It recreates the last string overlay with geometry for
	 * that mode, inset 15 design units when currentMode > 6, and shows the selected string's
	 * overlay again. In metronome mode only the background changes.
	 */
	public void updateStringButtons() {
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		Drawable background;
		if (!metronomeMode) {
			if (premiumUnlocked) {
				background = currentMode > 6 ? b.g.e.a_2.d(this, R.drawable.bg_6) : b.g.e.a_2.d(this, R.drawable.bg_7);
			} else {
				background = currentMode > 6 ? b.g.e.a_2.d(this, R.drawable.bg_6_free)
						: b.g.e.a_2.d(this, R.drawable.bg_7_free);
			}
			for (int i = 0; i <= tuneData.stringCount; i++) {
				if (i == tuneData.stringCount) {
					modeRadioButtons[i].setText(getString(R.string.auto));
				} else if (currentMode > 6) {
					modeRadioButtons[i].setText(tuneData.stringNumbers[i]);
				} else {
					modeRadioButtons[i].setText(tuneData.stringLabels[i]);
				}
			}
			for (int i = 0; i < tuneData.stringCount; i++) {
				stringButtons[i].setVisibility(View.GONE);
			}
			int last = tuneData.stringCount - 1;
			// The last overlay is rebuilt on each call because its image and width depend on the
			// mode; the others are made once in buildMainLayout.
			stringButtons[last] = new ImageButton(this);
			stringButtons[last].setAnimation(blinkAnimation);
			stringButtons[last].setY((float) noteLayout.stringY * heightScale);
			RelativeLayout.LayoutParams params;
			if (currentMode > 6) {
				stringButtons[last].setX((float) ((noteLayout.stringXPositions[last] + 15.0) * widthScale));
				params = new RelativeLayout.LayoutParams((int) ((noteLayout.stringXOffsets[last] - 15.0) * widthScale),
						(int) (noteLayout.stringHeight * heightScale));
			} else {
				stringButtons[last].setX((float) (noteLayout.stringXPositions[last] * widthScale));
				params = new RelativeLayout.LayoutParams((int) (noteLayout.stringXOffsets[last] * widthScale),
						(int) (noteLayout.stringHeight * heightScale));
			}
			stringButtons[last].setBackgroundColor(Color.TRANSPARENT);
			if (currentMode > 6) {
				stringButtons[last].setBackground(b.g.e.a_2.d(this, R.drawable.golden_string));
			} else {
				stringButtons[last].setBackground(b.g.e.a_2.d(this, R.drawable.double_golden_string));
			}
			layout.addView(stringButtons[last], params);
			stringButtons[last].setVisibility(View.GONE);
			if (tuneData.selectedIndex != -1 && tuneData.selectedIndex != tuneData.stringCount) {
				stringButtons[tuneData.selectedIndex].setVisibility(View.VISIBLE);
			}
			stringButtons[last].setEnabled(false);
		} else {
			background = metronomeInfoShown ? b.g.e.a_2.d(this, R.drawable.bg_metronome_info)
					: b.g.e.a_2.d(this, R.drawable.bg_metronome);
		}
		layout.setBackground(background);
	}

	/**
	 * Unlike onPremiumUnlocked, the banner is only hidden with refresh paused, not destroyed. The
	 * expiry paths in onResume and the free-ad menu can therefore show it again.
	 */
	public final void startFreeUse() {
		watchAdPending = false;
		writeFile("true", "freeUseFlag");
		premiumUnlocked = true;
		updateStringButtons();
		if (bannerAd != null) {
			bannerAd.setVisibility(View.INVISIBLE);
			bannerAd.setAutorefreshEnabled(false);
		}
	}

	/**
	 * Replaces the file's content with str. An IOException is printed, not passed on, so callers
	 * cannot tell that a write failed.
	 */
	public void writeFile(String str, String fileName) {
		BufferedWriter bw = null;
		try {
			try {
				FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
				bw = new BufferedWriter(new OutputStreamWriter(out));
				bw.write(str);
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends only purchases whose b() is 1 and whose e() is false, with c()'s value placed in the
	 * parameters; onAcknowledged follows.
	 */
	public void acknowledgePurchase(Purchase purchase) {
		if (purchase.b() == 1 && !purchase.e()) {
			c.b.a.a.a_2 acknowledgePurchaseParams = c.b.a.a.a_2.b().b(purchase.c()).a();
			billingClient.a(acknowledgePurchaseParams, this::onAcknowledged);
		}
	}

	/**
	 * Stores the same five keys that loadPreferences reads, all as strings. commit writes
	 * synchronously, which matters because this runs from onDestroy.
	 */
	public void savePreferences() {
		SharedPreferences.Editor editor = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
		editor.putString("A4", String.valueOf(tuneModel.a4Frequency));
		editor.putString("Instrument", String.valueOf(tuneData.selectedInstrument));
		editor.putString("NoteStyle", String.valueOf(tuneModel.noteStyle));
		editor.putString("ModeNum", String.valueOf(tuneData.mode));
		editor.putString("TuneNum", String.valueOf(tuneData.tuneNum));
		editor.commit();
	}

	public void handlePurchase(Purchase purchase) {
		acknowledgePurchase(purchase);
	}

	/**
	 * Hides all four tips and clears the shared timer state. It is called at the start of nearly
	 * every click and menu action.
	 */
	public final void hideHelpTips() {
		TextView helpTip1 = findViewById(R.id.helpTip1);
		TextView helpTip2 = findViewById(R.id.helpTip2);
		TextView helpTip3 = findViewById(R.id.helpTip3);
		TextView helpTip4 = findViewById(R.id.helpTip4);
		helpTip1.setVisibility(View.INVISIBLE);
		helpTip2.setVisibility(View.INVISIBLE);
		helpTip3.setVisibility(View.INVISIBLE);
		helpTip4.setVisibility(View.INVISIBLE);
		timerRunning = false;
		elapsedSeconds = 0;
		helpTipShowing = false;
	}

	/**
	 * Builds a new client registered with purchaseListener and hands billingClient.g a listener.
	 * On a zero result, that listener checks owned purchases first and then loads product details;
	 * its other callback calls setupBilling again to rebuild the client.
	 */
	public void setupBilling() {
		Log.d("IAB", "Start IAB setup");
		billingClient = c.b.a.a.c_2.d(this).c(purchaseListener).b().a();
		billingClient.g(new c.b.a.a.e_2() {
			@Override
			public void a(c.b.a.a.g_2 billingResult) {
				// Only a zero code from billingResult.a() triggers the two queries; other results
				// are not logged here.
				if (billingResult.a() == 0) {
					Log.d("IAB", "Billing client successfully set up");
					queryPurchases();
					queryOneTimeProducts();
				}
			}

			@Override
			public void b() {
				Log.d("IAB", "Billing service disconnected=>iabSetup() agaiin");
				setupBilling();
			}
		});
	}

	/**
	 * Restarts the whole ad chain: AdSetup.init and two consent calls, then the callback into
	 * initInMobiAdsCallback. That calls initMoPub, whose finish handler loads the banner and
	 * interstitial. Many recovery paths call this method, so each call repeats the full chain.
	 */
	public final void initAdConsent() {
		AdSetup.init(this);
		String[] vendors = {consentVendorA, consentVendorB};
		c.a.a.b_2.n(this, new c.a.a.g_2().o(true), consentFormId, vendors);
		JSONObject consent = new JSONObject();
		try {
			consent.put("gdpr_consent_available", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		c.e.d.a_2.j(this, consentPlacementId, consent, error -> initInMobiAdsCallback(error));
	}

	/**
	 * Creates the first player so that playReferenceTone, which begins by stopping and releasing
	 * the current player, has an instance to work on.
	 */
	public final void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * Creates every metronome control once, hidden, at scaled design positions. Only the two bpm
	 * buttons also get the touch listener that drives repeat presses.
	 */
	public final void buildControls() {
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		createMetronomeButton();
		// beats up
		beatsUpButton = new ImageButton(this);
		beatsUpButton.setAnimation(blinkAnimation);
		beatsUpButton.setId(beatsUpButtonId);
		beatsUpButton.setOnClickListener(this);
		beatsUpButton.setX(layoutSpec.beatsUpRegion.x * widthScale);
		beatsUpButton.setY(layoutSpec.beatsUpRegion.y * heightScale + topOffset);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.beatsUpRegion.width * widthScale),
				(int) (layoutSpec.beatsUpRegion.height * heightScale));
		beatsUpButton.setBackgroundColor(Color.TRANSPARENT);
		beatsUpButton.setBackground(b.g.e.a_2.d(this, R.drawable.up));
		layout.addView(beatsUpButton, params);
		beatsUpButton.setVisibility(View.GONE);
		beatsUpButton.setEnabled(true);
		// beats down
		beatsDownButton = new ImageButton(this);
		beatsDownButton.setAnimation(blinkAnimation);
		beatsDownButton.setId(beatsDownButtonId);
		beatsDownButton.setOnClickListener(this);
		beatsDownButton.setX(layoutSpec.beatsDownRegion.x * widthScale);
		beatsDownButton.setY(layoutSpec.beatsDownRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.beatsDownRegion.width * widthScale),
				(int) (layoutSpec.beatsDownRegion.height * heightScale));
		beatsDownButton.setBackgroundColor(Color.TRANSPARENT);
		beatsDownButton.setBackground(b.g.e.a_2.d(this, R.drawable.down));
		layout.addView(beatsDownButton, params);
		beatsDownButton.setVisibility(View.GONE);
		beatsDownButton.setEnabled(true);
		// note value up
		noteValueUpButton = new ImageButton(this);
		noteValueUpButton.setAnimation(blinkAnimation);
		noteValueUpButton.setId(noteUpButtonId);
		noteValueUpButton.setOnClickListener(this);
		noteValueUpButton.setX(layoutSpec.noteUpRegion.x * widthScale);
		noteValueUpButton.setY(layoutSpec.noteUpRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.noteUpRegion.width * widthScale),
				(int) (layoutSpec.noteUpRegion.height * heightScale));
		noteValueUpButton.setBackgroundColor(Color.TRANSPARENT);
		noteValueUpButton.setBackground(b.g.e.a_2.d(this, R.drawable.up));
		layout.addView(noteValueUpButton, params);
		noteValueUpButton.setVisibility(View.GONE);
		noteValueUpButton.setEnabled(true);
		// note value down
		noteValueDownButton = new ImageButton(this);
		noteValueDownButton.setAnimation(blinkAnimation);
		noteValueDownButton.setId(noteDownButtonId);
		noteValueDownButton.setOnClickListener(this);
		noteValueDownButton.setX(layoutSpec.noteDownRegion.x * widthScale);
		noteValueDownButton.setY(layoutSpec.noteDownRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.noteDownRegion.width * widthScale),
				(int) (layoutSpec.noteDownRegion.height * heightScale));
		noteValueDownButton.setBackgroundColor(Color.TRANSPARENT);
		noteValueDownButton.setBackground(b.g.e.a_2.d(this, R.drawable.down));
		layout.addView(noteValueDownButton, params);
		noteValueDownButton.setVisibility(View.GONE);
		noteValueDownButton.setEnabled(true);
		// note value image (display only)
		noteValueImage = new ImageButton(this);
		noteValueImage.setX(layoutSpec.noteImageRegion.x * widthScale);
		noteValueImage.setY(layoutSpec.noteImageRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.noteImageRegion.width * widthScale),
				(int) (layoutSpec.noteImageRegion.height * heightScale));
		noteValueImage.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(noteValueImage, params);
		noteValueImage.setVisibility(View.GONE);
		noteValueImage.setEnabled(false);
		// bpm up
		bpmUpButton = new ImageButton(this);
		bpmUpButton.setAnimation(blinkAnimation);
		bpmUpButton.setId(bpmUpButtonId);
		bpmUpButton.setOnClickListener(this);
		// onTouch consumes the touch events, so for these two buttons the held-press path takes
		// the place of onClick.
		bpmUpButton.setOnTouchListener(this);
		bpmUpButton.setX(layoutSpec.bpmUpRegion.x * widthScale);
		bpmUpButton.setY(layoutSpec.bpmUpRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.bpmUpRegion.width * widthScale),
				(int) (layoutSpec.bpmUpRegion.height * heightScale));
		bpmUpButton.setBackgroundColor(Color.TRANSPARENT);
		bpmUpButton.setBackground(b.g.e.a_2.d(this, R.drawable.up));
		layout.addView(bpmUpButton, params);
		bpmUpButton.setVisibility(View.GONE);
		bpmUpButton.setEnabled(true);
		// bpm down
		bpmDownButton = new ImageButton(this);
		bpmDownButton.setAnimation(blinkAnimation);
		bpmDownButton.setId(bpmDownButtonId);
		bpmDownButton.setOnClickListener(this);
		bpmDownButton.setOnTouchListener(this);
		bpmDownButton.setX(layoutSpec.bpmDownRegion.x * widthScale);
		bpmDownButton.setY(layoutSpec.bpmDownRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.bpmDownRegion.width * widthScale),
				(int) (layoutSpec.bpmDownRegion.height * heightScale));
		bpmDownButton.setBackgroundColor(Color.TRANSPARENT);
		bpmDownButton.setBackground(b.g.e.a_2.d(this, R.drawable.down));
		layout.addView(bpmDownButton, params);
		bpmDownButton.setVisibility(View.GONE);
		bpmDownButton.setEnabled(true);
		for (int i = 0; i < 3; i++) {
			bpmDigitButtons[i] = new ImageButton(this);
			bpmDigitButtons[i].setX((layoutSpec.bpmDigitX + i * layoutSpec.bpmDigitSpacing) * widthScale);
			bpmDigitButtons[i].setY(layoutSpec.bpmDigitY * heightScale + topOffset);
			params = new RelativeLayout.LayoutParams(
					(int) (layoutSpec.bpmDigitWidth * widthScale),
					(int) (layoutSpec.bpmDigitHeight * heightScale));
			bpmDigitButtons[i].setBackgroundColor(Color.TRANSPARENT);
			bpmDigitButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
			layout.addView(bpmDigitButtons[i], params);
			bpmDigitButtons[i].setVisibility(View.GONE);
			bpmDigitButtons[i].setEnabled(false);
		}
		for (int i = 0; i < 2; i++) {
			noteValueDigitButtons[i] = new ImageButton(this);
			noteValueDigitButtons[i].setX((layoutSpec.noteDigitX + i * layoutSpec.noteDigitSpacing) * widthScale);
			noteValueDigitButtons[i].setY(layoutSpec.noteDigitY * heightScale + topOffset);
			params = new RelativeLayout.LayoutParams(
					(int) (layoutSpec.noteDigitWidth * widthScale),
					(int) (layoutSpec.noteDigitHeight * heightScale));
			noteValueDigitButtons[i].setBackgroundColor(Color.TRANSPARENT);
			noteValueDigitButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
			layout.addView(noteValueDigitButtons[i], params);
			noteValueDigitButtons[i].setVisibility(View.GONE);
			noteValueDigitButtons[i].setEnabled(false);
		}
		for (int i = 0; i < 2; i++) {
			beatDigitButtons[i] = new ImageButton(this);
			beatDigitButtons[i].setX((layoutSpec.beatDigitX + i * layoutSpec.beatDigitSpacing) * widthScale);
			beatDigitButtons[i].setY(layoutSpec.beatDigitY * heightScale + topOffset);
			params = new RelativeLayout.LayoutParams(
					(int) (layoutSpec.beatDigitWidth * widthScale),
					(int) (layoutSpec.beatDigitHeight * heightScale));
			beatDigitButtons[i].setBackgroundColor(Color.TRANSPARENT);
			beatDigitButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
			layout.addView(beatDigitButtons[i], params);
			beatDigitButtons[i].setVisibility(View.GONE);
			beatDigitButtons[i].setEnabled(false);
		}
		// subdivision digit
		subdivisionDigitImage = new ImageButton(this);
		subdivisionDigitImage.setAnimation(blinkAnimation);
		subdivisionDigitImage.setX(layoutSpec.subdivImageRegion.x * widthScale);
		subdivisionDigitImage.setY(layoutSpec.subdivImageRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.subdivImageRegion.width * widthScale),
				(int) (layoutSpec.subdivImageRegion.height * heightScale));
		subdivisionDigitImage.setBackgroundColor(Color.TRANSPARENT);
		subdivisionDigitImage.setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
		layout.addView(subdivisionDigitImage, params);
		subdivisionDigitImage.setVisibility(View.GONE);
		subdivisionDigitImage.setEnabled(false);
		// subdivision minus
		subdivisionMinusButton = new ImageButton(this);
		subdivisionMinusButton.setAnimation(blinkAnimation);
		subdivisionMinusButton.setId(subdivisionMinusButtonId);
		subdivisionMinusButton.setOnClickListener(this);
		subdivisionMinusButton.setX(layoutSpec.subdivMinusRegion.x * widthScale);
		subdivisionMinusButton.setY(layoutSpec.subdivMinusRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.subdivMinusRegion.width * widthScale),
				(int) (layoutSpec.subdivMinusRegion.height * heightScale));
		subdivisionMinusButton.setBackgroundColor(Color.TRANSPARENT);
		subdivisionMinusButton.setBackground(b.g.e.a_2.d(this, R.drawable.minus));
		layout.addView(subdivisionMinusButton, params);
		subdivisionMinusButton.setVisibility(View.GONE);
		subdivisionMinusButton.setEnabled(true);
		// subdivision plus
		subdivisionPlusButton = new ImageButton(this);
		subdivisionPlusButton.setAnimation(blinkAnimation);
		subdivisionPlusButton.setId(subdivisionPlusButtonId);
		subdivisionPlusButton.setOnClickListener(this);
		subdivisionPlusButton.setX(layoutSpec.subdivPlusRegion.x * widthScale);
		subdivisionPlusButton.setY(layoutSpec.subdivPlusRegion.y * heightScale + topOffset);
		params = new RelativeLayout.LayoutParams(
				(int) (layoutSpec.subdivPlusRegion.width * widthScale),
				(int) (layoutSpec.subdivPlusRegion.height * heightScale));
		subdivisionPlusButton.setBackgroundColor(Color.TRANSPARENT);
		subdivisionPlusButton.setBackground(b.g.e.a_2.d(this, R.drawable.plus));
		layout.addView(subdivisionPlusButton, params);
		subdivisionPlusButton.setVisibility(View.GONE);
		subdivisionPlusButton.setEnabled(true);
		// preset tempo buttons
		for (int i = 0; i < 18; i++) {
			presetButtons[i] = new ImageButton(this);
			presetButtons[i].setAnimation(blinkAnimation);
			presetButtons[i].setId(presetButtonBaseId + i);
			presetButtons[i].setOnClickListener(this);
			presetButtons[i].setX(layoutSpec.presetRects[i][0] * widthScale);
			presetButtons[i].setY(layoutSpec.presetRects[i][1] * heightScale);
			params = new RelativeLayout.LayoutParams(
					(int) (layoutSpec.presetRects[i][2] * widthScale),
					(int) (layoutSpec.presetRects[i][3] * heightScale));
			presetButtons[i].setBackgroundColor(Color.TRANSPARENT);
			layout.addView(presetButtons[i], params);
			presetButtons[i].setVisibility(View.GONE);
			presetButtons[i].setEnabled(true);
		}
		// timer display
		timerText = new TextView(this);
		timerText.setX(layoutSpec.timerRegion.x * widthScale);
		timerText.setY(layoutSpec.timerRegion.y * heightScale + topOffset);
		timerText.setWidth((int) (layoutSpec.timerRegion.width * widthScale));
		timerText.setHeight((int) (layoutSpec.timerRegion.height * heightScale));
		timerText.setGravity(Gravity.CENTER);
		timerText.setTextColor(Color.RED);
		int textSize = (int) (layoutSpec.timerRegion.textSize * fontScale);
		timerText.setTextSize(textSize);
		timerText.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(timerText);
		timerText.setVisibility(View.GONE);
	}

	/**
	 * Registers the InMobi adapter with a one-entry map, mediationKey → consentPlacementId. Once
	 * the SDK reports that initialisation finished, it loads the banner and the interstitial.
	 */
	public final void initMoPub() {
		Map<String, String> mediatedNetworkConfiguration = new HashMap<>();
		mediatedNetworkConfiguration.put(mediationKey, consentPlacementId);
		SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(bannerAdUnitId)
				.withAdditionalNetwork(InMobiAdapterConfiguration.class.getName())
				.withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), mediatedNetworkConfiguration)
				.build();
		MoPub.initializeSdk(getApplicationContext(), sdkConfiguration, new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				Log.d("TUNER", "initMoPubAds:onInitializationFinished");
				loadBannerAd();
				loadInterstitialAd();
			}
		});
	}

	/**
	 * The banner view comes from the layout rather than from code. Its listener callbacks only
	 * log, and a failure is also reported through logComplaint.
	 */
	public final void loadBannerAd() {
		if (premiumUnlocked) {
			return;
		}
		bannerAd = findViewById(R.id.mopub_banner);
		bannerAd.setAdUnitId(bannerAdUnitId);
		bannerAd.loadAd();
		bannerAd.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerClicked(MoPubView banner) {
				Log.d("TUNER", "onBannerClicked");
			}

			@Override
			public void onBannerCollapsed(MoPubView banner) {
				Log.d("TUNER", "onBannerCollapsed");
			}

			@Override
			public void onBannerExpanded(MoPubView banner) {
				Log.d("TUNER", "onBannerExpanded");
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				Log.d("TUNER", "onBannerFailed:" + errorCode.toString());
				logComplaint("initMoPubBanner:onBannerFailed");
			}

			@Override
			public void onBannerLoaded(MoPubView banner) {
				Log.d("TUNER", "onBannerLoaded");
			}
		});
	}

	/**
	 * Destroys any previous interstitial first, so each reinitialisation leaves one live object.
	 * Listener effects: a load triggers checkFreeUseTime, which may offer the watch-ad dialog; a
	 * dismissal with watchAdPending set grants free use; a failure shows a toast.
	 */
	public final void loadInterstitialAd() {
		if (premiumUnlocked) {
			return;
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = new MoPubInterstitial(this, interstitialAdUnitId);
		interstitialAd.load();
		interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {
				Log.d("TUNER", "onInterstitialClicked");
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {
				Log.d("TUNER", "onInterstitialDismissed");
				if (watchAdPending) {
					startFreeUse();
				}
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
				Log.d("TUNER", "onInterstitialFailed");
				showNoAdToast();
			}

			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
				Log.d("TUNER", "onInterstitialLoaded");
				checkFreeUseTime();
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {
				Log.d("TUNER", "onInterstitialShown");
			}
		});
	}

	/**
	 * Needs at least one input channel and opens two output channels; any failure finishes the
	 * activity. A PdUiDispatcher, which delivers on the UI thread, becomes the receiver before the
	 * listeners are added.
	 */
	public final void initPdAudio() {
		int inputChannels = AudioParameters.suggestInputChannels();
		if (inputChannels == 0) {
			Log.d("PdTag", "No audio input available");
			finish();
			return;
		}
		if (!initAudio(inputChannels, 2)) {
			Log.d("PdTag", "Unable to initialize audio interface");
			finish();
			return;
		}
		startAudioIfStopped();
		PdBase.setReceiver(pdDispatcher = new PdUiDispatcher());
		pdDispatcher.addListener("pitch", new PdListener.Adapter() {
			@Override
			public void receiveFloat(String source, float x) {
				Log.d("PdTag", "PD_midi : " + x);
				// Pitch data is ignored in metronome mode.
				if (metronomeMode) {
					return;
				}
				pitchTracker.feed(x);
				// pitchState 1 shows the current pitch. State 2 shows the previous pitch and then
				// the current one, drawing twice in a row. Any other state leaves the display
				// unchanged.
				if (PitchTracker.pitchState == 1) {
					Log.d("PdTag", "Pitch_midi : " + PitchTracker.midiPitch);
					displayPitch(PitchTracker.midiPitch);
				} else if (PitchTracker.pitchState == 2) {
					Log.d("PdTag", "Pitch_last_midi : " + PitchTracker.lastMidiPitch);
					displayPitch(PitchTracker.lastMidiPitch);
					Log.d("PdTag", "Pitch_midi : " + PitchTracker.midiPitch);
					displayPitch(PitchTracker.midiPitch);
				} else {
					Log.d("PdTag", "PASS Pitch");
				}
			}
		});
		pdDispatcher.addListener("heavy_a", new PdListener.Adapter() {
			@Override
			public void receiveFloat(String source, float x) {
				Log.d("PdTag", "Metro heavy_a :  " + x);
				onMetronomeBeat(x);
			}
		});
	}

	/**
	 * Uses the suggested sample rate and returns false, instead of throwing, when PdService
	 * rejects the setup.
	 */
	public final boolean initAudio(int inputChannels, int outputChannels) {
		AudioParameters.init(this);
		int sampleRate = AudioParameters.suggestSampleRate();
		try {
			pdService.initAudio(sampleRate, inputChannels, outputChannels, -1.0F);
			return true;
		} catch (IOException e) {
			Log.d("PdTag", e.toString());
			return false;
		}
	}

	/**
	 * Dispatches by view id after hiding tips. In metronome mode, bpm changes resend bpm_a; beats
	 * and subdivision changes stop playback, because the grid must be removed, resized and
	 * rebuilt; note-value changes double or halve noteValue and resend bpm_a. In tuner mode, note
	 * buttons play their string's sample.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		hideHelpTips();
		if (metronomeMode) {
			// Starting sends bpm_a and sub_a before onOff_a 1, so the patch runs with current
			// settings from its first tick. Stopping resets the grid colours and the stopwatch.
			if (id == metronomeButtonId) {
				if (metronomePlaying) {
					metronomePlaying = false;
					PdBase.sendFloat("onOff_a", 0.0F);
					metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
					clearBeatGrid();
					timerRunning = false;
					elapsedSeconds = 0;
					timerText.setText("00:00");
				} else {
					metronomePlaying = true;
					beatPosition = 0;
					PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
					PdBase.sendFloat("sub_a", layoutSpec.beatState.subdivision);
					PdBase.sendFloat("onOff_a", 1.0F);
					timerRunning = true;
				}
				return;
			}
			if (id == bpmUpButtonId) {
				if (layoutSpec.beatState.bpm < layoutSpec.maxBpm) {
					layoutSpec.beatState.bpm++;
				}
				PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
				updateBpmDisplay();
				return;
			}
			if (id == bpmDownButtonId) {
				if (layoutSpec.beatState.bpm > layoutSpec.minBpm) {
					layoutSpec.beatState.bpm--;
				}
				PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
				updateBpmDisplay();
				return;
			}
			if (id == beatsUpButtonId) {
				if (layoutSpec.beatState.beats < layoutSpec.maxBeats) {
					if (metronomePlaying) {
						metronomePlaying = false;
						PdBase.sendFloat("onOff_a", 0.0F);
						metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
					}
					// Remove with the old count, change it, then rebuild with the new one. The
					// order matters because removeBeatButtons iterates the current counts.
					removeBeatButtons();
					layoutSpec.beatState.beats++;
					buildBeatGrid(View.VISIBLE);
					beatPosition = 0;
				}
				updateBeatDigits();
				return;
			}
			if (id == beatsDownButtonId) {
				if (layoutSpec.beatState.beats > layoutSpec.minBeats) {
					if (metronomePlaying) {
						metronomePlaying = false;
						PdBase.sendFloat("onOff_a", 0.0F);
						metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
					}
					removeBeatButtons();
					layoutSpec.beatState.beats--;
					buildBeatGrid(View.VISIBLE);
					beatPosition = 0;
				}
				updateBeatDigits();
				return;
			}
			if (id == subdivisionMinusButtonId) {
				if (layoutSpec.beatState.subdivision > layoutSpec.minSubdivision) {
					if (metronomePlaying) {
						metronomePlaying = false;
						PdBase.sendFloat("onOff_a", 0.0F);
						metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
					}
					removeBeatButtons();
					layoutSpec.beatState.subdivision--;
					buildBeatGrid(View.VISIBLE);
					beatPosition = 0;
				}
				updateSubdivisionDigit();
				return;
			}
			if (id == subdivisionPlusButtonId) {
				if (layoutSpec.beatState.subdivision < layoutSpec.maxSubdivision) {
					if (metronomePlaying) {
						metronomePlaying = false;
						PdBase.sendFloat("onOff_a", 0.0F);
						metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
					}
					removeBeatButtons();
					layoutSpec.beatState.subdivision++;
					buildBeatGrid(View.VISIBLE);
					beatPosition = 0;
				}
				updateSubdivisionDigit();
				return;
			}
			if (id == noteUpButtonId) {
				if (layoutSpec.beatState.noteValue < layoutSpec.maxNoteValue) {
					if (metronomePlaying) {
						metronomePlaying = false;
						PdBase.sendFloat("onOff_a", 0.0F);
						metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
						removeBeatButtons();
						buildBeatGrid(View.VISIBLE);
						beatPosition = 0;
					}
					// noteValue moves by factors of two, e.g. 4 → 8 → 16, the same set that
					// updateNoteValueDisplay has images for.
					layoutSpec.beatState.noteValue *= 2;
				}
				PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
				updateNoteValueDisplay();
				return;
			}
			if (id == noteDownButtonId) {
				if (layoutSpec.beatState.noteValue > layoutSpec.minNoteValue) {
					if (metronomePlaying) {
						metronomePlaying = false;
						PdBase.sendFloat("onOff_a", 0.0F);
						metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
						removeBeatButtons();
						buildBeatGrid(View.VISIBLE);
						beatPosition = 0;
					}
					layoutSpec.beatState.noteValue /= 2;
				}
				PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
				updateNoteValueDisplay();
				return;
			}
			// Any id from 3000 upward is a preset; id 3005 sets bpm to presetBpm[5].
			if (id >= presetButtonBaseId) {
				layoutSpec.beatState.bpm = layoutSpec.presetBpm[id - presetButtonBaseId];
				updateBpmDisplay();
				PdBase.sendFloat("bpm_a", layoutSpec.beatState.bpm * (layoutSpec.beatState.noteValue / 4.0F));
			}
			return;
		}
		// Test hook, active only with testBuyOffline set and a non-zero testPitch.
		if (testBuyOffline) {   // testing only
			if (testPitch != 0.0) {
				if (id == 0) {
					displayPitch(testPitch);
				} else if (id == 1) {
					displayPitch(testPitch + 0.35);
				}
			}
		}
		if (noteResourceIds.length <= 1) {
			return;
		}
		// Example: a string whose MIDI note is 45 plays noteResourceIds[20], which is R.raw.p45.
		if (id >= 0 && id <= tuneData.stringCount) {
			int start = (int) tuneData.state.midiNotes[tuneData.state.groupIndex][id];
			playReferenceTone(noteResourceIds[start - midiOffset]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoPub.onCreate(this);
		setContentView(R.layout.activity_main);
		packageName = getApplicationContext().getPackageName();
		// Screen metrics and bar heights must be known before computeLayoutScale, and scaling
		// before any view is built.
		loadDisplayMetrics(this);
		TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		// Pixel size from the theme's actionBarSize attribute, truncated to whole pixels.
		actionBarHeight = (int) styledAttributes.getDimension(0, 0.0F);
		styledAttributes.recycle();
		Log.d("TUNER", "actionBarHeight = " + actionBarHeight);
		// Looked up by name in the system resources; stays 0 when absent.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		Log.d("TUNER", "statusBarHeight1 = " + statusBarHeight);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.milkshake);
		computeLayoutScale();
		// The premium flag must be known before buildMainLayout, which colours the pitch bar from
		// it.
		if (readFile("mIsPremium").equals("true")) {
			premiumUnlocked = true;
			logComplaint("onCreate() : mIsPremium = true");
		}
		buildMainLayout();
		buildControls();
		(tickTimer = new Timer()).schedule(tickTask, 0L, 1000L);
		initMediaPlayer();
		// loadPreferences inside buildMainLayout has restored tuneData.mode and tuneNum, so the
		// first string of the saved tuning plays at startup.
		int start = (int) TuningInstrument.tuneData[tuneData.mode][tuneData.tuneNum][0];
		playReferenceTone(noteResourceIds[start - midiOffset]);
		setupBilling();
		updateStringButtons();
		initAdConsent();
		adCounter = 0;
		adCooldown = 0;
		// "never" turns prompting off; otherwise the stored count continues, and a missing file
		// reads as "0".
		if (readFile("rateus").equals("never")) {
			showRateUs = false;
			logComplaint("onCreate() : showRateUs = false");
		} else {
			rateUsCount = Integer.parseInt(readFile("rateus"));
			showRateUs = true;
		}
		reviewManager = c.c.b.b.a.e.c_2.a(this);
		audioPermissionState = 0;
		// Either binds now, when the permission is already granted, or waits for
		// onRequestPermissionsResult.
		checkRecordPermission();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_main, menu);
		shareActionProvider = (ShareActionProvider) b.g.m.i.a(menu.findItem(R.id.action_tell_friends));
		return true;
	}

	/**
	 * Saves settings first, then releases Pd and the player. It unbinds only when the granted path
	 * bound the service, destroys ads, calls billingClient.b() and cancels the tick timer.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		savePreferences();
		MoPub.onDestroy(this);
		PdAudio.release();
		PdBase.release();
		if (audioPermissionState == permissionGrantedState) {
			unbindService(pdConnection);
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		billingClient.b();
		tickTimer.cancel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The icon swap assumes the metronome item is menu item 0. Leaving stops the patch, clears
		// the grid, removes grid and LEDs, and resets the stopwatch; entering creates a fresh
		// metronome button and refreshes every digit display. Both then redraw the background and
		// may show an interstitial.
		if (id == R.id.action_metronome) {
			if (metronomeMode) {
				optionsMenu.getItem(0).setIcon(b.g.e.a_2.d(this, R.drawable.ic_metronome));
				metronomeMode = false;
				metronomePlaying = false;
				clearBeatGrid();
				setTunerVisibility(View.VISIBLE);
				PdBase.sendFloat("onOff_a", 0.0F);
				metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
				timerRunning = false;
				elapsedSeconds = 0;
				timerText.setText("00:00");
				metronomeInfoShown = false;
			} else {
				// The new metronome button must exist before setTunerVisibility makes the current
				// one visible.
				createMetronomeButton();
				optionsMenu.getItem(0).setIcon(b.g.e.a_2.d(this, R.drawable.ic_tuning_fork));
				metronomeMode = true;
				setTunerVisibility(View.GONE);
				updateBeatDigits();
				updateNoteValueDisplay();
				updateBpmDisplay();
				updateSubdivisionDigit();
			}
			hideHelpTips();
			updateStringButtons();
			showInterstitialIfReady();
			return true;
		} else if (id == R.id.action_a4_setting) {
			showPickerDialog(1);
			hideHelpTips();
			showInterstitialIfReady();
			return true;
		} else if (id == R.id.action_reset) {
			// In metronome mode the settings return to defaults, with the grid removed before the
			// values change and rebuilt after.
			if (metronomeMode) {
				PdBase.sendFloat("onOff_a", 0.0F);
				metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_center));
				timerRunning = false;
				elapsedSeconds = 0;
				timerText.setText("00:00");
				metronomePlaying = false;
				removeBeatButtons();
				layoutSpec.beatState.bpm = layoutSpec.defaultBpm;
				layoutSpec.beatState.subdivision = layoutSpec.defaultSubdivision;
				layoutSpec.beatState.beats = layoutSpec.defaultBeats;
				layoutSpec.beatState.noteValue = layoutSpec.defaultNoteValue;
				buildBeatGrid(View.VISIBLE);
				updateBeatDigits();
				updateNoteValueDisplay();
				updateBpmDisplay();
				updateSubdivisionDigit();
				return true;
			}
			resetTunerDefaults();
			hideHelpTips();
			return true;
		} else if (id == R.id.action_help_info) {
			if (metronomeMode) {
				// In metronome mode, help toggles the info background instead of the tip texts.
				if (metronomeInfoShown) {
					metronomeInfoShown = false;
				} else {
					metronomeInfoShown = true;
				}
				updateStringButtons();
				showInterstitialIfReady();
				return true;
			}
			showHelpTips();
			return true;
		} else if (id == R.id.action_buy_full_function) {
			buyFullFunctions();
			hideHelpTips();
			return true;
		} else if (id == R.id.action_tell_friends) {
			PackageManager pm = getApplicationContext().getPackageManager();
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Falls back to a fixed label when the app's own info cannot be read.
			String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(Share APP)");
			String shareTitle = getString(R.string.share_options);
			String shareBody1 = "GOOGLE PLAY:" + appName
					+ "\nhttps://play.google.com/store/apps/details?id=" + packageName + "\n";
			String shareBody2 = "APPLE STORE:\n" + getString(R.string.apple_app_link) + "\n";
			String shareBody = shareBody1 + shareBody2;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.putExtra(Intent.EXTRA_TEXT, shareBody);
			share.setType("text/plain");
			startActivity(Intent.createChooser(share, shareTitle));
			// Sharing, contacting and rating each lower adCooldown, which postpones the next
			// interstitial.
			if (adCooldown > 0) {
				adCooldown--;
			}
			if (rateUsCount > 0) {
				rateUsCount--;
			}
			hideHelpTips();
			return true;
		} else if (id == R.id.action_contact_us) {
			sendFeedbackEmail();
			if (adCooldown > 0) {
				adCooldown--;
			}
			if (rateUsCount > 0) {
				rateUsCount--;
			}
			hideHelpTips();
			return true;
		} else if (id == R.id.action_rate_us) {
			if (adCooldown > 0) {
				adCooldown--;
			}
			rateUsCount = 0;
			requestReviewFlow();
			hideHelpTips();
			return true;
		} else if (id == R.id.action_free_24_ad) {   // ad-free hours
			if (adCooldown > 0) {
				adCooldown--;
			}
			// Owners get a toast and nothing else. With a window active, the remaining time stamp
			// + freeHours − now is shown, or an expired window is revoked and ads return. Without
			// a window, the stamp becomes 0 and ads reinitialise; the next interstitial load then
			// finds 0 in checkFreeUseTime and offers the dialog.
			if (readFile("mIsPremium").equals("true")) {
				logComplaint("action_free_24_ad : mIsPremium record is true");
				Toast.makeText(this, getString(R.string.item_owned), Toast.LENGTH_SHORT).show();
				return true;
			}
			if (adCooldown > 0) {
				adCooldown--;
			}
			if (rateUsCount > 0) {
				rateUsCount--;
			}
			if (readFile("freeUseFlag").equals("true")) {
				long currentTime = System.currentTimeMillis();
				long userUseTime = Long.parseLong(readFile("freeUseTime"));
				// Example: a stamp 1 h 54 min 57 s old leaves 22 h 5 min 3 s, shown unpadded as
				// "22:5:3".
				long timeDiff = (long) (freeHours * 60.0 * 60.0 * 1000.0) + userUseTime - currentTime;
				long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff) % 60L;
				long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff) % 60L;
				long hours = TimeUnit.MILLISECONDS.toHours(timeDiff);
				String s = Long.toString(seconds);
				String m = Long.toString(minutes);
				String h = Long.toString(hours);
				if (timeDiff > 0L) {
					Toast.makeText(this, getString(R.string.free_24_ad) + "..." + h + ":" + m + ":" + s,
							Toast.LENGTH_SHORT).show();
				} else {
					writeFile("0", "freeUseTime");
					writeFile("false", "freeUseFlag");
					premiumUnlocked = false;
					updateStringButtons();
					clearNoteDisplay();
					if (bannerAd != null) {
						bannerAd.setVisibility(View.VISIBLE);
						bannerAd.setAutorefreshEnabled(true);
					}
					initAdConsent();
				}
			} else {
				writeFile("0", "freeUseTime");
				initAdConsent();
			}
			hideHelpTips();
			return true;
		} else if (id == R.id.note_name_style) {
			showPickerDialog(2);
			hideHelpTips();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pd audio stops while the activity is in the background; onResume restarts it once the
	 * permission is granted.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MoPub.onPause(this);
		PdAudio.stopAudio();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 1) {
			return;
		}
		// A grant binds the service and writes a stamp freeHoursAdjusted hours in the past, so the
		// 24-hour checks see it as expired about 54 seconds later. A denial stores -1, which makes
		// onResume show the permission toasts.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			audioPermissionState = permissionGrantedState;
			bindPdService();
			writeFile(Long.toString(System.currentTimeMillis() - (long) (freeHoursAdjusted * 60.0 * 60.0 * 1000.0)),
					"freeUseTime");
		} else {
			audioPermissionState = -1;
		}
	}

	/**
	 * With state 0, meaning the permission is not answered yet, nothing more happens. With the
	 * permission, it binds again and restarts audio, and owners stop there. An active window is
	 * revoked on expiry or reapplied otherwise. Without a window, an expired stamp is reset to 0
	 * and ads reinitialise.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MoPub.onResume(this);
		if (audioPermissionState == 0) {
			return;
		}
		if (audioPermissionState == permissionGrantedState) {
			bindPdService();
			PdAudio.startAudio(this);
			if (readFile("mIsPremium").equals("true")) {
				Log.d("TUNER", "onResume() : mIsPremium record is true");
				return;
			}
			long currentTime = System.currentTimeMillis();
			long userUseTime = Long.parseLong(readFile("freeUseTime"));
			if (readFile("freeUseFlag").equals("true")) {
				// Expired window: the flag is turned off, premium is dropped, the display is
				// redrawn in its free form and ads come back.
				if (currentTime >= userUseTime + freeHours * 60.0 * 60.0 * 1000.0) {
					writeFile("false", "freeUseFlag");
					premiumUnlocked = false;
					updateStringButtons();
					clearNoteDisplay();
					if (bannerAd != null) {
						bannerAd.setVisibility(View.VISIBLE);
						bannerAd.setAutorefreshEnabled(true);
					}
					initAdConsent();
				} else {
					// Still inside the window: startFreeUse reapplies premium and hides the banner
					// again on each resume.
					startFreeUse();
					if (showRateUs) {
						maybeShowRateUs();
					}
				}
				return;
			}
			if (currentTime >= userUseTime + freeHours * 60.0 * 60.0 * 1000.0) {
				if (adCooldown > 0) {
					adCooldown--;
				}
				if (rateUsCount > 0) {
					rateUsCount--;
				}
				writeFile("0", "freeUseTime");
				initAdConsent();
			}
			// Each resume outside ownership and free use adds one to adCooldown, bringing the next
			// interstitial closer, and counts toward the rate-us prompt.
			adCooldown++;
			maybeShowRateUs();
			return;
		}
		// Three long toasts queue one after another, keeping the permission hint on screen about
		// three times as long.
		for (int i = 3; i > 0; i--) {
			Toast.makeText(this, getString(R.string.audio_permission) + "\n"
					+ getString(R.string.set_microphone_permission), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		MoPub.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MoPub.onStop(this);
	}

	/**
	 * DOWN starts the repeat executor for the touched button; UP or CANCEL stops it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startRepeatPress(v.getId());
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			stopRepeatPress();
		}
		// Returning true consumes the events, so these buttons never reach onClick; every step
		// comes from repeatHandler.
		return true;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.d("TUNER", "" + newVal);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("TUNER", "onWindowFocusChanged");
	}

	/**
	 * bindService is issued from a new thread, but the ServiceConnection callbacks still arrive on
	 * the main thread.
	 */
	public final void bindPdService() {
		new Thread() {
			@Override
			public void run() {
				bindService(new Intent(MainActivity.this, PdService.class), pdConnection, BIND_AUTO_CREATE);
			}
		}.start();
	}

	/**
	 * Builds all tuner views in z-order, with later addView calls drawn on top. Preferences and
	 * note style come first, then the hint, string overlays, labels, pitch bar, light, markers,
	 * cents labels, radios, note buttons, picker background and both pickers. It ends by restoring
	 * the saved mode and tuning.
	 */
	public final void buildMainLayout() {
		RelativeLayout layout = findViewById(R.id.relativelayoutID);
		loadPreferences();
		// Note labels depend on the style, so the style is applied before the note buttons are
		// labelled.
		tuneModel.applyNoteStyle(tuneModel.noteStyle);
		noteLayout.referenceFrequency = tuneModel.a4Frequency;
		// high / low hint
		hintText = new TextView(this);
		hintText.setX((float) (noteLayout.meterX * widthScale));
		hintText.setY((float) (noteLayout.meterY * heightScale));
		hintText.setWidth((int) (noteLayout.hintWidth * widthScale));
		hintText.setHeight((int) (noteLayout.hintHeight * heightScale));
		hintText.setGravity(Gravity.CENTER);
		hintText.setTextColor(Color.RED);
		int textSize = (int) (noteLayout.hintTextSize * fontScale);
		hintText.setTextSize(textSize);
		hintText.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(hintText);
		for (int i = 0; i < tuneData.stringCount; i++) {
			stringButtons[i] = new ImageButton(this);
			stringButtons[i].setAnimation(blinkAnimation);
			stringButtons[i].setX((float) (noteLayout.stringXPositions[i] * widthScale));
			stringButtons[i].setY((float) noteLayout.stringY * heightScale);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (noteLayout.stringXOffsets[i] * widthScale),
					(int) (noteLayout.stringHeight * heightScale));
			stringButtons[i].setBackgroundColor(Color.TRANSPARENT);
			// Strings at index 2 and 4 use the double-string image; the others use the single one.
			if (i != 2 && i != 4) {
				stringButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.golden_string));
			} else {
				stringButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.double_golden_string));
			}
			layout.addView(stringButtons[i], params);
			stringButtons[i].setVisibility(View.GONE);
			stringButtons[i].setEnabled(false);
		}
		noteNameLabel = new TextView(this);
		noteNameLabel.setX(tuneModel.noteNameRegion.x * widthScale);
		noteNameLabel.setY(tuneModel.noteNameRegion.y * heightScale);
		noteNameLabel.setWidth((int) (tuneModel.noteNameRegion.width * widthScale));
		noteNameLabel.setHeight((int) (tuneModel.noteNameRegion.height * heightScale));
		noteNameLabel.setGravity(Gravity.CENTER);
		noteNameLabel.setTextSize(tuneModel.noteNameRegion.textSize * fontScale);
		noteNameLabel.setTextColor(b.g.e.a_2.b(this, R.color.orange));
		noteNameLabel.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(noteNameLabel);
		octaveLabel = new TextView(this);
		octaveLabel.setX(tuneModel.octaveRegion.x * widthScale);
		octaveLabel.setY(tuneModel.octaveRegion.y * heightScale);
		octaveLabel.setWidth((int) (tuneModel.octaveRegion.width * widthScale));
		octaveLabel.setHeight((int) (tuneModel.octaveRegion.height * heightScale));
		octaveLabel.setGravity(Gravity.CENTER);
		octaveLabel.setTextSize(tuneModel.octaveRegion.textSize * fontScale);
		octaveLabel.setTextColor(b.g.e.a_2.b(this, R.color.orange));
		octaveLabel.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(octaveLabel);
		frequencyLabel = new TextView(this);
		frequencyLabel.setX(tuneModel.frequencyRegion.x * widthScale);
		frequencyLabel.setY(tuneModel.frequencyRegion.y * heightScale);
		frequencyLabel.setWidth((int) (tuneModel.frequencyRegion.width * widthScale));
		frequencyLabel.setHeight((int) (tuneModel.frequencyRegion.height * heightScale));
		frequencyLabel.setGravity(Gravity.CENTER);
		textSize = (int) (tuneModel.frequencyRegion.textSize * fontScale);
		frequencyLabel.setTextSize(textSize);
		frequencyLabel.setTextColor(Color.WHITE);
		frequencyLabel.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(frequencyLabel);
		centsLabel = new TextView(this);
		centsLabel.setX(tuneModel.centsRegion.x * widthScale);
		centsLabel.setY(tuneModel.centsRegion.y * heightScale);
		centsLabel.setWidth((int) (tuneModel.centsRegion.width * widthScale));
		centsLabel.setHeight((int) (tuneModel.centsRegion.height * heightScale));
		centsLabel.setGravity(Gravity.CENTER);
		textSize = (int) (tuneModel.centsRegion.textSize * fontScale);
		centsLabel.setTextSize(textSize);
		centsLabel.setTextColor(Color.WHITE);
		centsLabel.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(centsLabel);
		noteFrequencyLabel = new TextView(this);
		noteFrequencyLabel.setX(tuneModel.noteFrequencyRegion.x * widthScale);
		noteFrequencyLabel.setY(tuneModel.noteFrequencyRegion.y * heightScale);
		noteFrequencyLabel.setWidth((int) (tuneModel.noteFrequencyRegion.width * widthScale));
		noteFrequencyLabel.setHeight((int) (tuneModel.noteFrequencyRegion.height * heightScale));
		noteFrequencyLabel.setGravity(Gravity.CENTER);
		textSize = (int) (tuneModel.noteFrequencyRegion.textSize * fontScale);
		noteFrequencyLabel.setTextSize(textSize);
		noteFrequencyLabel.setTextColor(Color.WHITE);
		noteFrequencyLabel.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(noteFrequencyLabel);
		pitchBar = new TextView(this);
		// Starts at pitchBarX plus five times pitchBarInset; displayPitch later moves it to the
		// model's bar position.
		pitchBar.setX(tuneModel.pitchBarX * widthScale + tuneModel.pitchBarInset * 5.0F * widthScale);
		pitchBar.setY(tuneModel.pitchBarY * heightScale);
		pitchBar.setWidth((int) (tuneModel.pitchBarWidth * widthScale));
		pitchBar.setHeight((int) Math.ceil(tuneModel.pitchBarHeight * heightScale));
		if (!premiumUnlocked) {
			pitchBar.setBackgroundColor(Color.TRANSPARENT);
		} else {
			pitchBar.setBackgroundColor(Color.WHITE);
		}
		layout.addView(pitchBar);
		indicatorLight = new ImageButton(this);   // green light next to the note name
		indicatorLight.setAnimation(blinkAnimation);
		indicatorLight.setX(tuneModel.indicatorRegion.x * widthScale);
		indicatorLight.setY(tuneModel.indicatorRegion.y * heightScale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (tuneModel.indicatorRegion.width * widthScale),
				(int) (tuneModel.indicatorRegion.height * heightScale));
		indicatorLight.setBackgroundColor(Color.TRANSPARENT);
		indicatorLight.setBackground(b.g.e.a_2.d(this, R.drawable.green_light));
		layout.addView(indicatorLight, params);
		indicatorLight.setVisibility(View.GONE);
		indicatorLight.setEnabled(false);
		for (int i = 0; i < tuneData.stringCount; i++) {   // string markers
			markerLabels[i] = new TextView(this);
			markerLabels[i].setAnimation(blinkAnimation);
			markerLabels[i].setX((float) (noteLayout.meterX * widthScale) + i * (float) (noteLayout.columnSpacing * widthScale));
			markerLabels[i].setY((float) (noteLayout.meterY * heightScale) - (float) (noteLayout.labelOffset * heightScale));
			// Example: labelSize 40 at widthScale 1.5 and 480 dpi gives 40 × 1.5 × 480 / 320 = 90
			// px. The same value is recomputed for every string.
			labelHeight = (int) (noteLayout.labelSize * widthScale * densityDpi / REFERENCE_DPI);
			markerLabels[i].setWidth(labelHeight);
			markerLabels[i].setHeight(labelHeight);
			markerLabels[i].setGravity(Gravity.CENTER);
			textSize = (int) (noteLayout.labelTextSize * widthScale);
			markerLabels[i].setTextSize(textSize);
			markerLabels[i].setText(" ");
			markerLabels[i].setTextColor(Color.WHITE);
			markerLabels[i].setBackgroundColor(Color.TRANSPARENT);
			layout.addView(markerLabels[i]);
		}
		for (int i = 0; i < tuneData.stringCount; i++) {   // cents labels
			tuneOffsetLabels[i] = new TextView(this);
			tuneOffsetLabels[i].setX((float) (noteLayout.centsX * widthScale) + i * (float) (noteLayout.columnSpacing * widthScale));
			tuneOffsetLabels[i].setY((float) (noteLayout.centsY * heightScale));
			tuneOffsetLabels[i].setWidth((int) (noteLayout.centsWidth * widthScale));
			tuneOffsetLabels[i].setHeight((int) (noteLayout.centsHeight * heightScale));
			tuneOffsetLabels[i].setGravity(Gravity.CENTER);
			tuneOffsetLabels[i].setTextSize((int) (noteLayout.textSize * fontScale));
			tuneOffsetLabels[i].setText(" ");
			tuneOffsetLabels[i].setTextColor(Color.WHITE);
			tuneOffsetLabels[i].setBackgroundColor(Color.TRANSPARENT);
			layout.addView(tuneOffsetLabels[i]);
		}
		// The default mode's tables must be loaded before the radio labels and note buttons below
		// read tuneData.
		tuneData.SelectTuneModel(tuneData.defaultMode);
		subtitleBar = B();
		if (subtitleBar != null) {
			subtitleBar.s("A4 = " + (int) tuneModel.a4Frequency);
		}
		// string selection radio buttons
		modeRadioGroup = new RadioGroup(getApplicationContext());
		modeRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
		modeRadioGroup.setX((int) (noteLayout.radioX * widthScale));
		modeRadioGroup.setY((int) (noteLayout.radioY * heightScale));
		// Radio tint is white when disabled and cyan when enabled.
		ColorStateList csl = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_enabled},
						new int[]{android.R.attr.state_enabled}
				},
				new int[]{Color.WHITE, Color.CYAN});
		for (int i = 0; i <= tuneData.stringCount; i++) {
			modeRadioButtons[i] = new RadioButton(this);
			modeRadioButtons[i].setWidth((int) (noteLayout.columnSpacing * widthScale));
			// Ids equal the index, so the checked id can index stringButtons and selectedIndex
			// directly.
			modeRadioButtons[i].setId(i);
			modeRadioButtons[i].setTextColor(b.g.e.a_2.b(this, R.color.white));
			modeRadioButtons[i].setButtonTintList(csl);
			modeRadioButtons[i].setTextSize((int) (noteLayout.radioTextSize * fontScale));
			modeRadioGroup.addView(modeRadioButtons[i]);
			if (i == tuneData.stringCount) {
				modeRadioButtons[i].setText(getString(R.string.auto));
			} else {
				modeRadioButtons[i].setText(tuneData.stringLabels[i]);
			}
		}
		modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A selection change wipes every overlay, hint, marker and cents text, then shows
				// only the chosen string's overlay. AUTO shows none until a pitch lights one up.
				for (int j = 0; j < tuneData.stringCount; j++) {
					stringButtons[j].setVisibility(View.GONE);
					hintText.setText("");
					hintText.setBackgroundColor(Color.TRANSPARENT);
					markerLabels[j].setText(" ");
					tuneOffsetLabels[j].setText(" ");
				}
				if (checkedId != tuneData.stringCount) {
					stringButtons[checkedId].setVisibility(View.VISIBLE);
				}
			}
		});
		// Checking AUTO fires the listener above, so stringButtons, markerLabels and
		// tuneOffsetLabels must already be built.
		modeRadioGroup.check(tuneData.stringCount);   // default: all strings
		tuneData.selectedIndex = tuneData.stringCount;
		layout.addView(modeRadioGroup);
		for (int i = 0; i < tuneData.stringCount; i++) {   // reference tone buttons
			noteButtons[i] = new Button(this);
			noteButtons[i].setTransformationMethod(null);
			noteButtons[i].setAnimation(blinkAnimation);
			noteButtons[i].setId(i);
			noteButtons[i].setOnClickListener(this);
			// Centred on the string's column: x = meterX + i × columnSpacing − buttonWidth / 2,
			// and y sits one and a half button heights above meterY. Each term is truncated to
			// whole pixels separately.
			noteButtons[i].setX((int) (noteLayout.meterX * widthScale)
					+ (int) (noteLayout.columnSpacing * widthScale) * i
					- (int) (noteLayout.buttonWidth * widthScale / 2.0));
			noteButtons[i].setY((int) (noteLayout.meterY * heightScale)
					- (int) (heightScale * noteLayout.buttonHeight)
					- (int) (noteLayout.buttonHeight * heightScale / 2.0));
			params = new RelativeLayout.LayoutParams(
					(int) (noteLayout.buttonWidth * widthScale),
					(int) (noteLayout.buttonHeight * heightScale));
			noteButtons[i].setGravity(Gravity.CENTER);
			noteButtons[i].setTextSize((int) (noteLayout.buttonTextSize * fontScale));
			noteButtons[i].setTextColor(Color.WHITE);
			noteButtons[i].setPadding(2, 2, 2, 2);
			noteButtons[i].setBackground(b.g.e.a_2.d(this, R.drawable.button_bg_color_with_state));
			noteButtons[i].setText(tuneModel.noteLabel(tuneData.state.midiNotes[tuneData.state.groupIndex][i]));
			layout.addView(noteButtons[i], params);
			if (noteResourceIds.length <= 1) {
				noteButtons[i].setEnabled(false);
			}
		}
		// picker background
		tunePickerBackground = new TextView(this);
		tunePickerBackground.setX(tuneData.pickerX * widthScale);
		// The highlight strip is one row tall and placed one row below the picker top, over the
		// second visible row.
		tunePickerBackground.setY(tuneData.pickerY * heightScale + tuneData.pickerHeight * heightScale / tuneData.visibleRows);
		tunePickerBackground.setWidth((int) (tuneData.pickerWidth * widthScale));
		tunePickerBackground.setHeight((int) (tuneData.pickerHeight * heightScale) / tuneData.visibleRows);
		tunePickerBackground.setBackgroundColor(b.g.e.a_2.b(this, R.color.tune_picker_background));
		layout.addView(tunePickerBackground);
		// The pickers are built for the default mode first, which leaves tuneData.tuneNum set to
		// defaultTune.
		buildLeftPicker();
		buildRightPicker(tuneData.defaultMode);
		pickerLists[1].setSelection(tuneData.defaultTune - 1);
		pickerLists[1].setSelected(true);
		updateStringNames(tuneData.defaultTune);
		// loadPreferences runs again because updateStringNames(defaultTune) just overwrote
		// tuneNum; selectPreset then applies the saved mode and tuning.
		loadPreferences();
		selectPreset(tuneData.mode, tuneData.tuneNum);
	}

	// extracts the patch zip into the files dir and opens it
	public final void loadPdPatch() throws IOException {
		// Sending onOff_a 0 right after opening keeps the metronome silent until the user starts
		// it.
		File dir = getFilesDir();
		IoUtils.extractZipResource(getResources().openRawResource(R.raw.tunermetro), dir, true);
		PdBase.openPatch(new File(dir, "tunermetro.pd").getAbsolutePath());
		PdBase.sendFloat("onOff_a", 0.0F);
	}

	// called by the patch on every tick; 0 marks a main beat, others a subdivision
	public final void onMetronomeBeat(float index) {
		// Main beats send midinote 81 and subdivisions send 69 before each trigger bang, so the
		// two clicks differ in pitch. Trace with 4 beats and subdivision 2: tick 0 at position 0
		// lights column 0 and sets position 1, tick 1 lights cell [0][1], and the next tick 0
		// lights column 1. At position 4, 4 % 4 = 0 wraps back to column 0.
		int selection = (int) index;
		int subdiv = layoutSpec.beatState.subdivision;
		if (selection == 0) {
			PdBase.sendFloat("midinote", 81.0F);
			PdBase.sendBang("trigger");
			if (tickSide) {
				tickSide = false;
				metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_left));
			} else {
				tickSide = true;
				metronomeButton.setBackground(b.g.e.a_2.d(this, R.drawable.metronome_right));
			}
			int beats = layoutSpec.beatState.beats;
			// This branch also covers the start, where beatPosition is 0 and the last column is
			// repainted idle even though it was not lit.
			if (beatPosition % beats == 0) {
				beatPosition = 0;
				beatGridButtons[beats - 1][0].setBackgroundColor(Color.rgb(50, 55, 65));
				for (int j = 1; j < subdiv; j++) {
					beatGridButtons[layoutSpec.beatState.beats - 1][j].setBackgroundColor(Color.rgb(103, 112, 134));
				}
				beatGridButtons[beatPosition][0].setBackgroundColor(Color.rgb(0, 73, 255));
			} else {
				beatGridButtons[beatPosition - 1][0].setBackgroundColor(Color.rgb(50, 55, 65));
				for (int j = 1; j < subdiv; j++) {
					beatGridButtons[beatPosition - 1][j].setBackgroundColor(Color.rgb(103, 112, 134));
				}
				beatGridButtons[beatPosition][0].setBackgroundColor(Color.rgb(0, 73, 255));
			}
			beatPosition++;
		} else {
			// Subdivision ticks colour cell [beatPosition − 1][index], so a main beat must arrive
			// first after every reset of beatPosition.
			beatGridButtons[beatPosition - 1][selection].setBackgroundColor(Color.rgb(133, 206, 255));
			PdBase.sendFloat("midinote", 69.0F);
			PdBase.sendBang("trigger");
		}
	}

	/**
	 * Example: noteValue 16 shows the 16 image with digits "1" and "6"; 8 shows a blank and "8".
	 * Values without an image keep the previous one.
	 */
	public void updateNoteValueDisplay() {
		int value = layoutSpec.beatState.noteValue;
		int units = value % 10;
		int tens = value / 10;
		switch (value) {
		case 2:
			noteValueImage.setBackground(b.g.e.a_2.d(this, R.drawable.note_2));
			break;
		case 4:
			noteValueImage.setBackground(b.g.e.a_2.d(this, R.drawable.note_4));
			break;
		case 8:
			noteValueImage.setBackground(b.g.e.a_2.d(this, R.drawable.note_8));
			break;
		case 16:
			noteValueImage.setBackground(b.g.e.a_2.d(this, R.drawable.note_16));
			break;
		default:
			break;
		}
		setDigitImage(noteValueDigitButtons[1], units);
		if (tens == 0) {
			noteValueDigitButtons[0].setBackground(b.g.e.a_2.d(this, R.drawable.num_empty));
		} else {
			setDigitImage(noteValueDigitButtons[0], tens);
		}
	}

	// dialogMode 1: A4 frequency, 2: note name style
	public void showPickerDialog(final int dialogMode) {
		b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		if (layoutInflater == null) {
			return;
		}
		View view = layoutInflater.inflate(R.layout.number_picker_dialog, null);
		if (dialogMode == 1) {
			builder.o("A4 = ? Hz");
		} else if (dialogMode == 2) {
			builder.o(getString(R.string.note_name_style));
		}
		builder.p(view);
		final NumberPicker picker = view.findViewById(R.id.dialog_number_picker);
		if (picker == null) {
			return;
		}
		picker.setSaveFromParentEnabled(false);
		picker.setSaveEnabled(false);
		if (dialogMode == 1) {
			picker.setMinValue(tuneData.minReferencePitch);
			picker.setMaxValue(tuneData.maxReferencePitch);
			picker.setWrapSelectorWheel(false);
			picker.setValue(tuneData.defaultReferencePitch);
		} else if (dialogMode == 2) {
			picker.setMinValue(1);
			picker.setMaxValue(tuneModel.noteStyleNames.length);
			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(tuneModel.noteStyleNames);
			picker.setValue(1);
		}
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		builder.m(getString(R.string.set), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (dialogMode == 1) {
					tuneModel.a4Frequency = picker.getValue();
					Log.d("TUNER", "A4=" + tuneModel.a4Frequency);
					noteLayout.referenceFrequency = tuneModel.a4Frequency;
					subtitleBar.s("A4=" + (int) tuneModel.a4Frequency);
				} else if (dialogMode == 2) {
					tuneModel.applyNoteStyle(picker.getValue());
					updateStringNames(tuneData.tuneNum);
				}
			}
		});
		builder.i(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.a().show();
	}

	/**
	 * Each call tears down the current player and creates a new one for resourceId, so a new tap
	 * cuts off the previous tone. The completion listener resets the player after playback. The
	 * listed runtime exceptions are printed and execution continues to the start step, which also
	 * refreshes noteLayout's reference frequency. Always returns true.
	 */
	public boolean playReferenceTone(int resourceId) {
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.reset();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			double a4 = tuneModel.a4Frequency;
			noteLayout.referenceFrequency = a4;
			if (subtitleBar != null) {
				subtitleBar.s("A4=" + (int) tuneModel.a4Frequency);
			}
			mediaPlayer.start();
		}
		return true;
	}

	/**
	 * Static because it fills the static screen fields; densityDpi then feeds fontScale and
	 * labelHeight.
	 */
	public static void loadDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		densityDpi = displayMetrics.densityDpi;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Records the scroll position in onScroll and acts when scrolling settles, taking the first
	 * visible row, counted from 1, as the choice. A settled mode list rebuilds the tuning list:
	 * the default mode gets the default tuning, other modes get tuning 1. A settled tuning list
	 * applies its row.
	 */
	public class PickerScrollListener implements AbsListView.OnScrollListener {
		public int visibleCount;
		public int scrollState;
		public int firstVisible;
		public int totalCount;
		public int rowNumber;
		public int rowsPerScreen = tuneData.visibleRows;

		public final void handleScrollState(AbsListView view) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Example: without premium, scrolling the tuning list to row 5 is overridden here
				// to defaultTune − 1. The default tuning is kept, and buyFullFunctions runs below.
				if (!premiumUnlocked && pickerLists[0] != view && pickerLists[1] == view) {
					firstVisible = tuneData.defaultTune - 1;
				}
				rowNumber = firstVisible + 1;
				if (totalCount < 3) {
					Log.d("SCROLL_STATE_IDLE - ", "totalItem < 3 : " + totalCount);
				} else {
					rowNumber = firstVisible + 1;
				}
				clearNoteDisplay();
				// For the mode list, currentMode and the background change first; then the tuning
				// list is rebuilt for the new mode.
				if (pickerLists[0] == view) {
					Log.e("modeTuneLists[0] : ", "SCROLLED ");
					currentMode = rowNumber - 1;
					updateStringButtons();
					pickerLists[0].setSelection(rowNumber - 1);
					pickerLists[0].setSelected(true);
					tuningNameList.clear();
					buildRightPicker(rowNumber);
					// Assigns and compares at once: modeIndex takes rowNumber, and only the
					// default mode restores the default tuning.
					if ((tuneData.state.modeIndex = rowNumber) == tuneData.defaultMode) {
						pickerLists[1].setSelection(tuneData.defaultTune - 1);
						pickerLists[1].setSelected(true);
						updateStringNames(tuneData.defaultTune);
					} else {
						updateStringNames(1);
					}
				} else if (pickerLists[1] == view) {
					Log.e(" modeTuneLists[1] :", "SCROLLED ");
					pickerLists[1].setSelection(rowNumber - 1);
					pickerLists[1].setSelected(true);
					updateStringNames(rowNumber);
				}
				if (!premiumUnlocked && pickerLists[1] == view) {
					buyFullFunctions();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			firstVisible = firstVisibleItem;
			visibleCount = visibleItemCount;
			totalCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The state is stored before handling, so handleScrollState acts only on
			// SCROLL_STATE_IDLE.
			this.scrollState = scrollState;
			handleScrollState(view);
		}
	}

	/**
	 * Offers three choices. Never and now both store "never" in the "rateus" file, so prompting
	 * stops across restarts, and now also starts the review flow. Later stores 0 and re-enables
	 * counting from scratch.
	 */
	public class RateUsDialog {
		public Activity activity;

		public RateUsDialog(Activity activity) {
			this.activity = activity;
		}

		public void show() {
			b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(activity);
			builder.d(true);
			builder.o(getString(R.string.rate_us));
			builder.h(getString(R.string.rate_us_message));
			builder.i(getString(R.string.rate_us_never), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showRateUs = false;
					writeFile("never", "rateus");
				}
			});
			builder.j(getString(R.string.rate_us_later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rateUsCount = 0;
					showRateUs = true;
					writeFile(String.valueOf(rateUsCount), "rateus");
				}
			});
			builder.m(getString(R.string.rate_us_now), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showRateUs = false;
					writeFile("never", "rateus");
					requestReviewFlow();
				}
			});
			builder.a().show();
		}
	}

	/**
	 * Declining only clears the pending flag. Watching arms it and zeroes both ad counters, so
	 * showInterstitialIfReady shows a ready interstitial at once. If none is ready, ads are
	 * reinitialised and the flag stays set, so the next dismissed interstitial still grants free
	 * use.
	 */
	public class WatchAdDialog {
		public Activity activity;

		public WatchAdDialog(Activity activity) {
			this.activity = activity;
		}

		public void show() {
			b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(activity);
			builder.d(true);
			builder.o(getString(R.string.watch_ad) + "?");
			builder.h(getString(R.string.free_ad_mess));
			builder.i(getString(R.string.rate_us_never), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					watchAdPending = false;
				}
			});
			builder.m(getString(R.string.watch_ad), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					watchAdPending = true;
					adCounter = 0;
					adCooldown = 0;
					showInterstitialIfReady();
				}
			});
			builder.a().show();
		}
	}
}
