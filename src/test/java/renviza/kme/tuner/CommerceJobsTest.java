/*
 * Drives MainActivity's paid and free modes through its menu, dialogs and lifecycle under
 * Robolectric: buying and restoring the full version, a day of ad-free use earned by watching an
 * ad, the rating dialog, sharing and mail. Each test starts the activity through AppHost, with the
 * static switches c_2.holdPurchase and MoPubInterstitial.setFill set per test. Results persist in
 * files under the app's files directory (mIsPremium, freeUseFlag, freeUseTime, rateus), which
 * tests write directly and read back with readFile, so a relaunch or resume within a test sees
 * what came before.
 */
package renviza.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import c.b.a.a.c_2;
import com.kme.baglamatuner.R;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.core.PdBase;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommerceJobsTest {

    /**
     * One hour in milliseconds, as System.currentTimeMillis counts, used to age freeUseTime.
     */
    private static final long HOUR = 3_600_000L;

    @After
    public void resetHooks() {
        // Pd binding threads are awaited so no connection lands in the next test; both static
        // switches then go back to false, as a test may have turned them on.
        AppHost.awaitPd();
        c_2.holdPurchase(false);
        MoPubInterstitial.setFill(false);
    }

    private static void idle() {
        // Runs what a click or lifecycle step queued on the main looper, so the asserts after it
        // see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(MainActivity app, int id) {
        shadowOf(app).clickMenuItem(id);
        idle();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static AlertDialog rateUsAfterResume(ActivityController<MainActivity> controller) {
        // A rateUsCount of 30 followed by a pause and resume is how these tests bring up the
        // rating dialog; the helper fails unless a dialog is then showing.
        controller.get().rateUsCount = 30;
        controller.pause().resume();
        idle();
        return shownDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static ActivityController<MainActivity> launchFilled() {
        AppHost.prepare();
        // With fill on before launch the interstitial is ready; such launches show a dialog first,
        // which tests dismiss with its negative button.
        MoPubInterstitial.setFill(true);
        return AppHost.launch();
    }

    private static void write(String name, Object value) throws IOException {
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
            // Writes the string form, true or a millisecond count, to the file of that name before
            // a launch or resume reads it.
            w.write(String.valueOf(value));
        }
    }

    private static boolean logged(String tag, String msg) {
        // The whole message must match, not just part of it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void buyingFromTheMenuUnlocksPremium() {
        MainActivity app = AppHost.start();
        // A fresh free start shows the price in the menu title and the free background.
        assertEquals("Buy full version:$2.99", app.optionsMenu.findItem(R.id.action_buy_full_function).getTitle());
        assertEquals(R.drawable.bg_7_free, AppHost.background(app));
        c_2.holdPurchase(true);
        // With holdPurchase on, the buy item unlocks at once: flag, stored file and background all
        // change.
        menu(app, R.id.action_buy_full_function);
        assertTrue(app.premiumUnlocked);
        assertEquals("true", app.readFile("mIsPremium"));
        assertEquals(R.drawable.bg_7, AppHost.background(app));
        // Once unlocked, a pitch sent to the pitch receiver must colour the pitch bar.
        PdBase.sendFloat("pitch", 45);
        assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) app.pitchBar.getBackground()).getColor());
        // The picker's own scroll listener is called with first visible row 2, then idle, so the
        // middle row, index 3, becomes tuneNum.
        AbsListView.OnScrollListener picker = ReflectionHelpers.getField(app.pickerLists[1], "mOnScrollListener");
        picker.onScroll(app.pickerLists[1], 2, 3, app.pickerLists[1].getCount());
        picker.onScrollStateChanged(app.pickerLists[1], AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(3, MainActivity.tuneData.tuneNum);
        ShadowToast.reset();
        // Once unlocked, the A4 setting item shows no toast.
        menu(app, R.id.action_a4_setting);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void buyingWhileUnpaidReachesThePurchaseFlowAndStaysFree() {
        MainActivity app = AppHost.start();
        menu(app, R.id.action_buy_full_function);
        // The USER_CANCELED log line shows the purchase flow was reached, yet nothing is unlocked
        // or stored.
        assertTrue(logged("IAB", "onPurchasesUpdated() : USER_CANCELED"));
        assertFalse(app.premiumUnlocked);
        assertNotEquals("true", app.readFile("mIsPremium"));
        assertEquals(R.drawable.bg_7_free, AppHost.background(app));
    }

    @Test
    public void anOwnedPurchaseIsRestoredWithoutAds() {
        AppHost.prepare();
        // Set before launch, so the purchase is found while starting: unlocked, with neither
        // banner nor interstitial made.
        c_2.holdPurchase(true);
        ActivityController<MainActivity> first = AppHost.launch();
        MainActivity app = first.get();
        assertTrue(app.premiumUnlocked);
        assertEquals("true", app.readFile("mIsPremium"));
        assertNull(app.bannerAd);
        assertNull(app.interstitialAd);
        menu(app, R.id.action_buy_full_function);
        assertEquals("You already own the full version", ShadowToast.getTextOfLatestToast());
        // With the switch cleared, the second launch can only find premium in what the first one
        // stored, and it must show no banner and no toast.
        c_2.holdPurchase(false);
        first.pause().stop().destroy();
        ShadowToast.reset();
        app = AppHost.launch().get();
        assertTrue(app.premiumUnlocked);
        assertEquals(R.drawable.bg_7, AppHost.background(app));
        assertNull(app.bannerAd);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void watchingAnAdGivesADayOfFreeUse() {
        MainActivity app = launchFilled().get();
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        menu(app, R.id.action_free_24_ad);
        AlertDialog offer = shownDialog();
        assertEquals("Watch an ad?", shadowOf(offer).getTitle().toString());
        // Accepting starts free use: unlocked, flag stored, banner kept but hidden, paid
        // background.
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.premiumUnlocked);
        assertEquals("true", app.readFile("freeUseFlag"));
        assertEquals(View.INVISIBLE, app.bannerAd.getVisibility());
        assertEquals(R.drawable.bg_7, AppHost.background(app));
        menu(app, R.id.action_free_24_ad);
        // Just after starting, less than 24 hours remain, so the countdown reads 23:59 and
        // seconds.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ad-free for 24 hours...23:59:"));
    }

    @Test
    public void onlyAWatchedAdOfferGivesFreeUse() {
        MainActivity app = launchFilled().get();
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The A4 item uses up the ready interstitial, yet only the offer's yes grants free use.
        assertTrue(app.interstitialAd.isReady());
        menu(app, R.id.action_a4_setting);
        assertFalse(app.interstitialAd.isReady());
        assertFalse(app.premiumUnlocked);
        assertNotEquals("true", app.readFile("freeUseFlag"));
    }

    @Test
    public void freeUseLastsItsHoursThenReturnsToFreeMode() throws IOException {
        AppHost.prepare();
        write("freeUseFlag", true);
        // 23 hours back leaves one hour, so launch is unlocked and the countdown reads 0:59 and
        // seconds.
        write("freeUseTime", System.currentTimeMillis() - 23 * HOUR);
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity app = controller.get();
        assertTrue(app.premiumUnlocked);
        menu(app, R.id.action_free_24_ad);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ad-free for 24 hours...0:59:"));
        // 25 hours back is past the day: the next resume ends free use, stores false and restores
        // the free background.
        write("freeUseTime", System.currentTimeMillis() - 25 * HOUR);
        controller.pause().resume();
        idle();
        assertFalse(app.premiumUnlocked);
        assertEquals("false", app.readFile("freeUseFlag"));
        assertEquals(R.drawable.bg_7_free, AppHost.background(app));
        // A flag written true with the stale time is still caught by the menu item, which clears
        // the flag and zeroes the time.
        write("freeUseFlag", true);
        menu(app, R.id.action_free_24_ad);
        assertEquals("false", app.readFile("freeUseFlag"));
        assertEquals("0", app.readFile("freeUseTime"));
    }

    @Test
    public void freeUsersGetBannerAndInterstitialRequests() {
        MainActivity app = AppHost.start();
        // Without fill, the banner is the layout's own view, an interstitial exists, and the user
        // is told no ad is available.
        assertSame(app.findViewById(R.id.mopub_banner), app.bannerAd);
        assertNotNull(app.interstitialAd);
        assertEquals("No ad available right now...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsFromTheMenuRunsTheReviewFlow() {
        MainActivity app = AppHost.start();
        // The menu item resets any count to 0 and must yield a ReviewInfo and the completion log
        // line.
        app.rateUsCount = 5;
        menu(app, R.id.action_rate_us);
        assertEquals(0, app.rateUsCount);
        assertNotNull(app.reviewInfo);
        assertTrue(logged("TUNER", "Rete us Completed"));
    }

    @Test
    public void rateUsDialogChoicesAreRemembered() {
        ActivityController<MainActivity> controller = launchFilled();
        MainActivity app = controller.get();
        AlertDialog rate = rateUsAfterResume(controller);
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        // Neutral stores 0; the next resume shows no dialog and raises the file to 1.
        press(rate, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("0", app.readFile("rateus"));
        controller.pause().resume();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("1", app.readFile("rateus"));

        press(rateUsAfterResume(controller), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(app.reviewInfo);
        assertNeverAsksAgain(controller);

        // showRateUs is set back on so the dialog can come up again for the negative answer, which
        // must also end the asking.
        app.showRateUs = true;
        press(rateUsAfterResume(controller), DialogInterface.BUTTON_NEGATIVE);
        assertNeverAsksAgain(controller);
    }

    private static void assertNeverAsksAgain(ActivityController<MainActivity> controller) {
        // If the latest dialog is still the answered one after a resume, no new one was made; the
        // file must hold never.
        AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().resume();
        idle();
        assertEquals(answered, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("never", controller.get().readFile("rateus"));
    }

    @Test
    public void tellFriendsSharesTheStoreLinks() {
        MainActivity app = AppHost.start();
        menu(app, R.id.action_tell_friends);
        // The share goes through a chooser wrapping a plain-text ACTION_SEND whose text carries
        // both links.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.kme.baglamatuner"));
        assertTrue(text, text.contains("https://example.com/tuner"));
    }

    @Test
    public void contactUsOpensTheMailApp() {
        MainActivity app = AppHost.start();
        menu(app, R.id.action_contact_us);
        // Mail opens as an ACTION_VIEW on a mailto address, with the feedback subject.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@example.com"), mail.getData());
        assertEquals("Tuner feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactUsWithoutAMailAppSaysSo() {
        MainActivity app = AppHost.start();
        // With checkActivities on, Robolectric's startActivity throws when nothing resolves the
        // intent; the activity must start nothing and say so.
        shadowOf(app.getApplication()).checkActivities(true);
        menu(app, R.id.action_contact_us);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No email app found. Please check your email settings.", ShadowToast.getTextOfLatestToast());
    }
}
