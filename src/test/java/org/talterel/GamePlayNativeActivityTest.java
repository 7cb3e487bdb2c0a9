package org.talterel;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import stubs.PlayStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePlayNativeActivityTest {
	/**
	 * Play services count as present only once a package with this name is installed, so tests
	 * that skip this call see them as missing.
	 */
	static void installPlayServices() {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
	}

	/** The Play Store on the device, with four products for sale. */
	static PlayStore store() throws Exception {
		// Two titles carry a " (Trivia)" suffix, and the engine is expected to receive them
		// without it: "Gold Pack" and "Coins".
		return new PlayStore().install().add("gold", "Gold Pack (Trivia)", "$0.99", "500 coins")
				.add("hints", "Hints", "$1.99", "Unlock hints").add("coins", "Coins (Trivia)", "$0.49", "100 coins")
				.add("gems", "Gems", "$0.29", "5 gems");
	}

	static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	static List<String> engine() {
		return logged("TrivOne");
	}

	/** Runs the main looper, while the billing helper works off it, until message is logged. */
	static void waitFor(String message) throws InterruptedException {
		// Polls up to 500 rounds, 10 ms apart, which is about five seconds. Each round runs queued
		// main-looper messages so that results the helper posts from its thread get delivered. Any
		// log line that starts with message ends the wait.
		for (int i = 0; i < 500; i++, Thread.sleep(10)) {
			idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogs())
				if (item.msg.startsWith(message))
					return;
		}
		fail("never logged " + message);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GamePlayNativeActivity launch() {
		return Robolectric.buildActivity(GamePlayNativeActivity.class).setup().get();
	}

	/** Asks for product info as the game does at start. */
	static GamePlayNativeActivity getInfo(GamePlayNativeActivity activity, String key, String list) throws Exception {
		activity.getIAPInfo(key, 2, list, "\\|");
		waitFor("got IAP info");
		return activity;
	}

	static String alert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void assertScreenOpened(GamePlayNativeActivity activity, String screen) {
		// getNextStartedActivityForResult takes the recorded start out of the queue, so each call
		// checks a newer one. null means nothing has started since the last check.
		var started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen, started == null ? null : started.intent.getAction() + " " + started.requestCode);
	}

	@Test
	public void startKeepsScreenOnReportsGamesStateAndDisconnectsOnStop() {
		installPlayServices();
		var controller = Robolectric.buildActivity(GamePlayNativeActivity.class).setup();
		assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(List.of("loadMethods", "reportGamesState 1", "reportGamesState 2"), engine());
		// After stop, a score submission logs nothing under Games, which shows the client is
		// disconnected.
		controller.pause().stop().get().submitLeaderboardScore("best", 10);
		assertEquals(List.of(), logged("Games"));
	}

	@Test
	public void orientationChangeReachesEngineOnlyWhileResumed() {
		var sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		var accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		var controller = Robolectric.buildActivity(GamePlayNativeActivity.class).setup();
		// The display is at rotation 90. The event sent while resumed yields
		// screenOrientationChanged 1, and the one sent after pause yields nothing.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.8f, 0, 0}).build());
		controller.pause();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
		assertEquals(List.of("loadMethods", "reportGamesState 1", "reportGamesState 0", "screenOrientationChanged 1"), engine());
	}

	@Test
	public void productInfoReachesEngineAndOwnedProductsActivate() throws Exception {
		var store = store().pay("gold").pay("coins").pay("gems");
		getInfo(launch(), store.publicKey(), "gold|ruby|coins|hints|gems");
		waitFor("activateIAP gems");
		// Each line gives the title without its suffix, the price, the sku's index in the asked
		// list, the leading number of the description (0 if there is none), and the sku. Gold is
		// 0. Ruby is not sold and gets no line, yet it keeps index 1. Hints is 3, and "Unlock
		// hints" gives 0.
		assertEquals(List.of("receivedIAPInfo Gold Pack|$0.99|0|500|gold", "receivedIAPInfo Coins|$0.49|2|100|coins",
				"receivedIAPInfo Hints|$1.99|3|0|hints", "receivedIAPInfo Gems|$0.29|4|5|gems", "activateIAP gold",
				"activateIAP coins", "activateIAP gems"), engine().subList(3, engine().size()));
		// Coins and gems were owned before the query and are gone after it, so they were consumed.
		assertFalse(store.owns("coins") || store.owns("gems"));
	}

	@Test
	public void productInfoNeedsBillingServiceAndTrustedSignatures() throws Exception {
		launch().getIAPInfo("key", 2, "gold", ",");
		waitFor("Problem setting up In-app Billing");
		// With no store installed, setup fails and the engine hears only the three start lines.
		assertEquals(3, engine().size());
		store().pay("gold");
		// A fresh PlayStore's key does not match the installed store's signing key. Gold's details
		// arrive, but its purchase fails verification and is not activated.
		getInfo(launch(), new PlayStore().publicKey(), "gold");
		assertTrue(engine().contains("receivedIAPInfo Gold Pack|$0.99|0|500|gold"));
		assertFalse(engine().contains("activateIAP gold"));
	}

	@Test
	public void paidPurchasesActivateAndConsumablesAreConsumedFirst() throws Exception {
		var store = store();
		var activity = getInfo(launch(), store.publicKey(), "gold");
		activity.buyIAP("gold", 0);
		// pay() runs while the buy screen is open. finishBuy then returns the signed purchase.
		store.pay("gold").finishBuy(activity);
		assertTrue(engine().contains("activateIAP gold"));
		activity.buyIAP("coins", 1);
		store.pay("coins").finishBuy(activity);
		// Coins is consumed before it activates, and consuming runs off the main thread, so the
		// test waits for the activation.
		waitFor("activateIAP coins");
		assertFalse(store.owns("coins"));
	}

	@Test
	public void failedPurchasesReachEngineAsRejected() throws Exception {
		var activity = launch();
		// Gold is bought before billing is set up. Hints is never paid, so its buy comes back
		// canceled. Coins is paid, but checked against a different key. All three reach the engine
		// as rejected.
		activity.buyIAP("gold", 0);
		var store = store();
		getInfo(activity, new PlayStore().publicKey(), "gold");
		activity.buyIAP("hints", 0);
		store.finishBuy(activity);
		activity.buyIAP("coins", 1);
		store.pay("coins").finishBuy(activity);
		assertEquals(List.of("rejectedIAP gold", "rejectedIAP hints", "rejectedIAP coins"),
				engine().stream().filter(line -> line.matches("(rejected|activate)IAP .*")).toList());
	}

	@Test
	public void restoreActivatesOwnedProductsOfTheList() throws Exception {
		var store = store().pay("gold").pay("coins");
		var activity = launch();
		// The first restore runs before billing is set up and activates nothing. The second
		// activates gold, which is both owned and listed, but not coins, which is owned but not
		// listed.
		activity.restoreIAP("gold,hints", ",");
		getInfo(activity, store.publicKey(), "hints");
		activity.restoreIAP("gold,hints", ",");
		waitFor("activateIAP gold");
		assertEquals(List.of("receivedIAPInfo Hints|$1.99|0|0|hints", "activateIAP gold"), engine().subList(3, engine().size()));
	}

	@Test
	public void preferencesRoundTripInPackageFileAndRequestBackup() {
		var activity = launch();
		activity.saveUserPref("best", "42");
		assertEquals("42", activity.getUserPref("best"));
		assertEquals("", activity.getUserPref("unknown"));
		assertEquals("42", activity.getSharedPreferences("com.garravel.triv.pp.google.PrefKey", 0).getString("best", null));
		// Saving a preference marks the app's data as changed for backup.
		assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());
	}

	@Test
	public void interstitialAdShowsOnlyWithPlayServices() {
		launch().showInterstitialAd("ad-unit-1");
		assertNull(alert());
		installPlayServices();
		launch().showInterstitialAd("ad-unit-2");
		assertEquals("Ad ad-unit-2", alert());
	}

	@Test
	public void signInConnectsAndGamesScreensOpenOnceConnected() {
		installPlayServices();
		// create() only: the connection posted to the main looper has not run yet, so the
		// leaderboard screen waits for it and opens after idle().
		var activity = Robolectric.buildActivity(GamePlayNativeActivity.class).create().get();
		activity.showLeaderboard("best");
		assertScreenOpened(activity, null);
		idle();
		assertScreenOpened(activity, "com.google.android.gms.games.SHOW_LEADERBOARDS 5001");
		activity.gamesSignIn();
		idle();
		assertScreenOpened(activity, null);
		activity.showAchievements();
		assertScreenOpened(activity, "com.google.android.gms.games.SHOW_ACHIEVEMENTS 5001");
		assertEquals(List.of("loadMethods", "reportGamesState 1", "reportGamesState 2", "reportGamesState 1",
				"reportGamesState 2"), engine());
	}

	@Test
	public void notConnectedDropsScoresAndUnlocksAndResolvesOnlyAskedSignInOrWaitingScreen() {
		var activity = launch();
		activity.submitLeaderboardScore("best", 10);
		activity.unlockAchievement("first");
		assertNull(alert());
		activity.showAchievements();
		idle();
		// Asking for a screen while unable to connect shows this alert instead of opening the
		// screen.
		assertEquals("Error. Please check internet connection and try again.", alert());
		assertScreenOpened(activity, null);
		activity.gamesSignIn();
		idle();
		// One dialog comes from showAchievements and one from gamesSignIn.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(List.of("reportGamesState 0", "reportGamesState 1", "reportGamesState 0", "reportGamesState 1",
				"reportGamesState 0"), engine().subList(2, engine().size()));
		installPlayServices();
		activity = launch();
		activity.submitLeaderboardScore("best", 20);
		activity.unlockAchievement("second");
		assertEquals(List.of("submitScore best 20", "unlock second"), logged("Games"));
	}

	@Test
	public void activityResultsReconnectAlertOrPassOn() {
		installPlayServices();
		var activity = launch();
		// 5001 is the Games screens' request code, and 9001 carries sign-in results. RESULT_OK
		// reconnects, and RESULT_CANCELED shows the alert.
		activity.onActivityResult(5001, Activity.RESULT_OK, null);
		activity.onActivityResult(9001, Activity.RESULT_OK, null);
		idle();
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals("Unable to sign in. Check your internet connection and try again later.", alert());
		assertEquals(List.of("reportGamesState 2", "reportGamesState 0"), engine().subList(3, engine().size()));
	}
}
