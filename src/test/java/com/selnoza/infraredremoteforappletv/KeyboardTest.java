/*
 * Checks the typing screen turns text into remote commands, each frame read back from the emitter
 * as a worker thread sends it. In letter mode each typed or removed character sends the moves from
 * the cursor's last position and a SELECT; in word mode nothing goes out until send. The seen
 * counter carries across assertSent calls, so each call checks only the frames added since the
 * last, in order. Mode toggling, clearing, reset on resume, thread shutdown and ads following the
 * isNoAds extra are covered too.
 */
package com.selnoza.infraredremoteforappletv;

import static com.selnoza.infraredremoteforappletv.MainActivity.Command.DOWN;
import static com.selnoza.infraredremoteforappletv.MainActivity.Command.LEFT;
import static com.selnoza.infraredremoteforappletv.MainActivity.Command.RIGHT;
import static com.selnoza.infraredremoteforappletv.MainActivity.Command.SELECT;
import static com.selnoza.infraredremoteforappletv.MainActivity.Command.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ToggleButton;

import com.selnoza.infraredremoteforappletv.MainActivity.Command;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class KeyboardTest extends AppHost {
	/**
	 * Count of frames already checked; assertSent advances it.
	 */
	private int seen;

	private Intent intent(boolean isNoAds) {
		installEmitter(true);
		// With isNoAds true the screen has no billing helper and no ads, as adsFollowIsNoAds
		// checks.
		return new Intent(app, KeyboardActivity_.class).putExtra("isNoAds", isNoAds);
	}

	/** Waits for the worker thread to send these commands after those seen already, and no more. */
	private void assertSent(Command... expected) {
		// Polls up to 1000 times 20 ms, about 20 seconds, until enough frames arrive, then waits
		// 300 ms more so an extra frame makes the count assert fail.
		for (int i = 0; i < 1000 && sent().size() < seen + expected.length; i++) {
			sleep(20);
		}
		sleep(300);
		List<int[]> sent = sent();
		assertEquals(seen + expected.length, sent.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(frame(expected[i]), sent.get(seen + i));
		}
		seen = sent.size();
	}

	@Test
	public void letterModeSendsEachCharacter() {
		KeyboardActivity keyboard = launch(KeyboardActivity_.class, intent(true));
		// Letter mode is the default: the toggle starts checked and the send button disabled.
		assertTrue(((ToggleButton) keyboard.findViewById(R.id.toggleButton)).isChecked());
		assertFalse(keyboard.findViewById(R.id.sendButton).isEnabled());
		keyboard.editText.append("b");
		assertSent(RIGHT, SELECT);
		keyboard.editText.append("h");
		// Moves count from where the last character left the cursor, not from the start: "h" after
		// "b" is a single DOWN.
		assertSent(DOWN, SELECT);
		keyboard.editText.append("B");
		assertSent(UP, UP, RIGHT, DOWN, SELECT);
		keyboard.editText.append("1");
		assertSent(UP, LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, SELECT);
		keyboard.editText.append("!");
		assertSent(UP, UP, UP, UP, UP, RIGHT, RIGHT, DOWN, LEFT, LEFT, SELECT);
		keyboard.editText.append(" ");
		assertSent(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
		// A character with no key sends nothing at all.
		keyboard.editText.append("\u00e9");
		assertSent();
		// Removing "bh" sends the moves to one key and then a SELECT for each of the two removed
		// characters.
		keyboard.editText.getText().delete(0, 2);
		assertSent(UP, RIGHT, RIGHT, DOWN, SELECT, SELECT);
	}

	@Test
	public void wordModeSendsOnSendOrEditorAction() {
		// WORD in pref_keyboard starts word mode, which enables the send button.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_keyboard", "WORD").commit();
		KeyboardActivity keyboard = launch(KeyboardActivity_.class, intent(true));
		assertTrue(keyboard.findViewById(R.id.sendButton).isEnabled());
		keyboard.editText.append("ab");
		assertSent();
		keyboard.findViewById(R.id.sendButton).performClick();
		// "ab" goes out as a word: SELECT on a, RIGHT, SELECT on b.
		assertSent(SELECT, RIGHT, SELECT);
		// The field still holds "ab" and the cursor stays on b, so the editor action first sends
		// LEFT back to a; onEditorAction must return true for IME_ACTION_SEND.
		assertTrue(keyboard.onEditorAction(keyboard.editText, EditorInfo.IME_ACTION_SEND, null));
		assertSent(LEFT, SELECT, RIGHT, SELECT);
	}

	@Test
	public void clearEmptiesFieldAndSendsClear() {
		KeyboardActivity keyboard = launch(KeyboardActivity_.class, intent(true));
		keyboard.editText.append("a");
		assertSent(SELECT);
		keyboard.findViewById(R.id.clearButton).performClick();
		assertEquals("", keyboard.editText.getText().toString());
		// After "a" the cursor rests on a, so clearing sends the moves from there to the clearing
		// key and a SELECT, and empties the field.
		assertSent(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, SELECT);
	}

	@Test
	public void toggleSwitchesModes() {
		KeyboardActivity keyboard = launch(KeyboardActivity_.class, intent(true));
		ToggleButton toggle = (ToggleButton) keyboard.findViewById(R.id.toggleButton);
		View send = keyboard.findViewById(R.id.sendButton);
		keyboard.editText.append("a");
		assertSent(SELECT);
		// Switching to word mode empties the field and enables send, so the "a" typed afterwards
		// sends nothing.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertTrue(send.isEnabled());
		assertEquals("", keyboard.editText.getText().toString());
		keyboard.editText.append("a");
		assertSent();
		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertFalse(send.isEnabled());
	}

	@Test
	public void resumeResetsCursorAndDropsUnsent() {
		ActivityController<KeyboardActivity_> controller = Robolectric.buildActivity(KeyboardActivity_.class, intent(true));
		KeyboardActivity keyboard = controller.setup().get();
		keyboard.editText.append("0");
		// Right after "0" is typed the activity pauses and resumes; the test expects the cursor
		// back at the start and the moves still queued for "0" dropped.
		controller.pause().resume();
		keyboard.editText.append("b");
		// A fixed wait instead of assertSent, since how many frames for "0" left before the pause
		// is not known.
		sleep(1000);
		List<int[]> sent = sent();
		// The bound limits how much of "0" went out, and a final RIGHT, SELECT shows "b" was typed
		// from the start position.
		assertTrue(sent.size() < 13);
		assertArrayEquals(frame(RIGHT), sent.get(sent.size() - 2));
		assertArrayEquals(frame(SELECT), sent.get(sent.size() - 1));
	}

	@Test
	public void leavingStopsWorkerThreads() throws InterruptedException {
		ActivityController<KeyboardActivity_> controller = Robolectric.buildActivity(KeyboardActivity_.class, intent(true));
		KeyboardActivity keyboard = controller.setup().get();
		controller.pause().stop().destroy();
		// join waits up to one second each; both threads must have ended after destroy.
		keyboard.sender.join(1000);
		keyboard.repeatThread.join(1000);
		assertFalse(keyboard.sender.isAlive());
		assertFalse(keyboard.repeatThread.isAlive());
	}

	@Test
	public void adsFollowIsNoAds() {
		installStore();
		KeyboardActivity keyboard = launch(KeyboardActivity_.class, intent(false));
		// With isNoAds false a billing helper is created and an ad request made.
		assertNotNull(keyboard.mHelper);
		assertEquals(View.VISIBLE, keyboard.adView.getVisibility());
		assertNotNull(keyboard.adView.getRequest());

		keyboard = launch(KeyboardActivity_.class, intent(true));
		// With isNoAds true no helper exists and the ad view stays gone without a request.
		assertNull(keyboard.mHelper);
		assertEquals(View.GONE, keyboard.adView.getVisibility());
		assertNull(keyboard.adView.getRequest());
	}
}
