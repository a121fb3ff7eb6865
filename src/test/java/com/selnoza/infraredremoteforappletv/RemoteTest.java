/*
 * Checks the remote's buttons against what the emitter records: a click sends one frame and
 * vibrates, holding sends the command then REPEAT frames until release, and a long press sends the
 * long command. It also covers the cycle-count pattern on release 4.4, settings taking effect on
 * the next launch, menu items, the exit path without an emitter, the IRBlaster path on one model,
 * and opening the typing screen.
 */
package com.selnoza.infraredremoteforappletv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lge.hardware.IRBlaster.IRBlaster;
import com.selnoza.infraredremoteforappletv.MainActivity.Command;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class RemoteTest extends AppHost {

	private MainActivity launchRemote(boolean hasIrEmitter) {
		// No store is installed here, so billing setup fails at once and the remote runs as if
		// nothing were owned.
		installEmitter(hasIrEmitter);
		return launch(MainActivity_.class, new Intent(app, MainActivity_.class));
	}

	@Test
	public void launch() {
		MainActivity remote = launchRemote(true);
		assertTrue(remote.findViewById(R.id.upButton).isShown());
		remote.findViewById(R.id.downButton).performClick();
		// One click, one frame: a click is sent once, not repeated.
		assertEquals(1, sent().size());
		assertArrayEquals(frame(Command.DOWN), sent().get(0));
	}

	@Test
	public void clickSendsOnceAndVibrates() {
		MainActivity remote = launchRemote(true);
		remote.findViewById(R.id.leftButton).performClick();
		remote.findViewById(R.id.rightButton).performClick();
		assertEquals(2, sent().size());
		assertArrayEquals(frame(Command.LEFT), sent().get(0));
		assertArrayEquals(frame(Command.RIGHT), sent().get(1));
		// The shadow vibrator keeps the last vibration's length, which must be 50 ms.
		assertEquals(50, shadowOf(remote.vibrator).getMilliseconds());
	}

	@Test
	public void holdRepeatsUntilReleased() {
		MainActivity remote = launchRemote(true);
		for (int id : new int[] { R.id.upButton, R.id.selectButton, R.id.menuButton, R.id.playPauseButton }) {
			View button = remote.findViewById(id);
			int before = sent().size();
			// The press alone sends the button's own command at once, looked up in the irData map.
			touch(button, MotionEvent.ACTION_DOWN);
			assertArrayEquals(frame(remote.irData.get(id)), sent().get(before));
			sleep(400);
			// The up button is let go with ACTION_CANCEL, so a canceled touch must stop repeating
			// just as a lift does.
			touch(button, id == R.id.upButton ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP);
			sleep(300);
			List<int[]> sent = sent();
			// After 400 ms of holding at least two frames must follow the first, and every frame
			// after the first must be REPEAT.
			assertTrue(sent.size() >= before + 3);
			for (int[] frame : sent.subList(before + 1, sent.size())) {
				assertArrayEquals(frame(Command.REPEAT), frame);
			}
			// Another 300 ms with no new frame shows repeating stopped on release.
			sleep(300);
			assertEquals(sent.size(), sent().size());
		}
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void longPressSendsLongCommand() {
		MainActivity remote = launchRemote(true);
		int[] ids = { R.id.selectButton, R.id.menuButton, R.id.playPauseButton };
		Command[] expected = { Command.SELECT_LONG, Command.MENU_LONG, Command.PLAY_PAUSE_LONG };
		for (int i = 0; i < ids.length; i++) {
			View button = remote.findViewById(ids[i]);
			touch(button, MotionEvent.ACTION_DOWN);
			// idleFor advances the main looper's clock one second while the button is down, long
			// enough for the long press to fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			touch(button, MotionEvent.ACTION_UP);
			sleep(200);
			boolean found = false;
			// Other frames may come first, so the long command only has to appear somewhere among
			// those sent.
			for (int[] frame : sent()) {
				found |= Arrays.equals(frame(expected[i]), frame);
			}
			assertTrue(expected[i].name(), found);
		}
	}

	@Test
	public void kitKatBefore443SendsCycleCounts() {
		MainActivity remote = launchRemote(true);
		// SDK 19 and release "4.4" are set after launch, so the pattern format must be chosen when
		// a button sends, not at startup.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		ShadowBuild.setVersionRelease("4.4");
		remote.findViewById(R.id.downButton).performClick();
		int[] counts = Command.DOWN.getCodeCount();
		int[] expected = new int[counts.length + 1];
		expected[0] = 38739;
		System.arraycopy(counts, 0, expected, 1, counts.length);
		// Here the pattern is the raw cycle counts, without the multiplication by 25 that frame()
		// applies.
		assertArrayEquals(expected, sent().get(0));
	}

	@Test
	public void leavingStopsRepeatThread() throws InterruptedException {
		installEmitter(true);
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		controller.pause().stop().destroy();
		// join waits up to one second for the repeat thread to end after destroy.
		controller.get().repeatThread.join(1000);
		assertFalse(controller.get().repeatThread.isAlive());
	}

	@Test
	public void settingsAreShownSavedAndFollowed() {
		MainActivity remote = launchRemote(true);
		shadowOf(remote).clickMenuItem(R.id.settings);
		Intent started = shadowOf(remote).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());

		PreferenceScreen screen = Robolectric.buildActivity(Preferences.class, started).setup().get().getPreferenceScreen();
		// The screen must hold exactly four preferences; setting values on these objects stores
		// them, so the next launch reads the new ones.
		assertEquals(4, screen.getPreferenceCount());
		((CheckBoxPreference) screen.findPreference("pref_haptic")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("pref_awake")).setChecked(true);
		((ListPreference) screen.findPreference("pref_layout")).setValue("LANDSCAPE");

		// A fresh remote must pick up landscape layout and keep-screen-on.
		remote = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, remote.getRequestedOrientation());
		assertTrue((remote.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		remote.findViewById(R.id.downButton).performClick();
		assertEquals(1, sent().size());
		// The click still sends one frame but must not vibrate with pref_haptic off.
		assertFalse(shadowOf(remote.vibrator).isVibrating());
	}

	@Test
	public void menuOpensStoreAndHelp() {
		MainActivity remote = launchRemote(true);
		shadowOf(remote).clickMenuItem(R.id.rate);
		Intent rate = shadowOf(remote).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate item opens the app's own store page through a market URI.
		assertEquals("market://details?id=com.selnoza.infraredremoteforappletv", rate.getDataString());
		shadowOf(remote).clickMenuItem(R.id.roku);
		assertEquals("market", shadowOf(remote).getNextStartedActivity().getData().getScheme());
		shadowOf(remote).clickMenuItem(R.id.help);
		assertTrue(remote.helpDialog.isShowing());
	}

	@Test
	public void noEmitterShowsErrorAndExits() {
		MainActivity remote = launchRemote(false);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// Without an emitter an error dialog appears; its positive button finishes the remote, and
		// below, canceling the dialog must do the same.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(remote.isFinishing());

		remote = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(remote.isFinishing());
	}

	@Test
	public void lgG3WithoutEmitterSendsThroughIrBlaster() {
		// With this manufacturer and model and no consumer IR emitter, the remote must skip the
		// error dialog and send the same frame through IRBlaster instead.
		ShadowBuild.setManufacturer("LGE");
		ShadowBuild.setModel("G3 D855");
		MainActivity remote = launchRemote(false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// IRBlaster.sent is static and outlives a single test, so it is cleared before the click.
		IRBlaster.sent.clear();
		remote.findViewById(R.id.downButton).performClick();
		assertArrayEquals(frame(Command.DOWN), IRBlaster.sent.get(0));
	}

	@Test
	public void keyboardButtonOpensTypingScreen() {
		MainActivity remote = launchRemote(true);
		remote.findViewById(R.id.keyboardButton).performClick();
		Intent started = shadowOf(remote).getNextStartedActivity();
		assertEquals(KeyboardActivity_.class.getName(), started.getComponent().getClassName());
		// Nothing is purchased here, so the extra must be present and false, which gives the
		// typing screen its ads.
		assertTrue(started.hasExtra("isNoAds"));
		assertFalse(started.getBooleanExtra("isNoAds", true));
	}
}
