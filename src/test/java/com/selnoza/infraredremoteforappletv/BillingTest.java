/*
 * Drives MainActivity's billing through IabHelper with and without the billing service installed,
 * checking that ads, the connectivity receiver and the upgrade menu item rise and fall together. A
 * failed or refused checkout must surface as the purchase-canceled dialog while ads stay, and the
 * cached "purchased" preference decides when the store can't be reached. Leaving the activity must
 * dispose the helper, unbinding once, and unregister the receiver.
 */
package com.selnoza.infraredremoteforappletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends AppHost {
	/**
	 * The tests both send this broadcast and check whether a receiver for it is registered.
	 */
	private static final Intent CONNECTIVITY = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

	private MainActivity launchRemote() {
		installEmitter(true);
		return launch(MainActivity_.class, new Intent(app, MainActivity_.class));
	}

	/**
	 * Ads on or off shows in four places that must agree: view visibility, whether an ad request
	 * was made, the connectivity receiver, and the upgrade menu item.
	 */
	private void assertAds(MainActivity remote, boolean shown) {
		assertEquals(shown ? View.VISIBLE : View.GONE, remote.adView.getVisibility());
		assertEquals(shown, remote.adView.getRequest() != null);
		assertEquals(shown, shadowOf(app).hasReceiverForIntent(CONNECTIVITY));
		assertEquals(shown, shadowOf(remote).getOptionsMenu().findItem(R.id.upgrade).isVisible());
	}

	private static boolean shown(Dialog dialog) {
		// A dialog counts as shown only if it is showing and its decor view is visible, so one
		// kept open but hidden reads as not shown.
		return dialog.isShowing() && dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE;
	}

	@Test
	public void nothingOwnedShowsAdsAndFollowsNetwork() {
		installStore();
		MainActivity remote = launchRemote();
		// The default of true makes this pass only if the inventory query actually stored false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("purchased", true));
		assertAds(remote, true);
		assertTrue(remote.adView.getRequest().keywords.contains("tv"));

		// Dropping the default network and broadcasting must bring up the no-network dialog;
		// restoring it must hide the dialog again.
		shadowOf(remote.connectivity).setDefaultNetworkActive(false);
		app.sendBroadcast(CONNECTIVITY);
		idle();
		assertTrue(shown(remote.noNetworkDialog));
		shadowOf(remote.connectivity).setDefaultNetworkActive(true);
		app.sendBroadcast(CONNECTIVITY);
		idle();
		assertFalse(shown(remote.noNetworkDialog));

		shadowOf(remote.connectivity).setDefaultNetworkActive(false);
		app.sendBroadcast(CONNECTIVITY);
		idle();
		// The dialog's neutral button must finish the remote.
		remote.noNetworkDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(remote.isFinishing());
	}

	@Test
	public void withoutStoreCachedPurchaseDecides() {
		// No installStore here, so startSetup finds no service and the cached flag alone decides
		// ads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purchased", true).commit();
		assertAds(launchRemote(), false);

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purchased", false).commit();
		MainActivity remote = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
		assertAds(remote, true);
		// the store can't be reached, so the checkout fails at once
		shadowOf(remote).clickMenuItem(R.id.upgrade);
		// launchPurchaseFlow sees setupDone false and answers IABHELPER_ERROR without starting any
		// intent sender, which the remote shows as the canceled dialog.
		assertNull(shadowOf(remote).getLastIntentSenderRequest());
		assertPurchaseCanceled(remote);
	}

	@Test
	public void checkoutWithoutVerifiedPurchaseKeepsAds() {
		installStore();
		MainActivity remote = launchRemote();
		// Two checkouts in a row must carry different developer payloads.
		String firstPayload = checkout(remote).getStringExtra("developerPayload");
		Intent checkout = checkout(remote);
		assertEquals("no_ads", checkout.getStringExtra("sku"));
		assertNotEquals(firstPayload, checkout.getStringExtra("developerPayload"));
		// handleActivityResult refuses any request code but the flow's 10001 and returns before
		// clearing the listener, so the result below is still handled.
		assertFalse(remote.mHelper.handleActivityResult(1, Activity.RESULT_OK, null));

		// a purchase of this flow, but its signature can't pass the check
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"no_ads\",\"developerPayload\":\""
						+ checkout.getStringExtra("developerPayload") + "\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// verify fails, so the response becomes IABHELPER_VERIFICATION_FAILED, the purchase passed
		// on is null and the remote keeps its ads.
		shadowOf(remote).callOnActivityResult(10001, Activity.RESULT_OK, result);
		assertPurchaseCanceled(remote);
		assertAds(remote, true);

		// handleActivityResult cleared the purchase listener, so a fresh checkout is needed before
		// another result is handled.
		checkout(remote);
		// RESULT_CANCELED with no data maps to BILLING_RESPONSE_RESULT_USER_CANCELED, again a
		// failure.
		shadowOf(remote).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertPurchaseCanceled(remote);
		assertAds(remote, true);
	}

	/** Chooses upgrade and opens the store's checkout that it starts. */
	private Intent checkout(MainActivity remote) {
		// The helper must have started the store's pending intent with request code 10001; sending
		// it yields the activity intent whose sku and developerPayload extras the tests read.
		shadowOf(remote).clickMenuItem(R.id.upgrade);
		IntentSenderRequest request = shadowOf(remote).getLastIntentSenderRequest();
		assertEquals(10001, request.requestCode);
		request.send();
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertPurchaseCanceled(MainActivity remote) {
		// Dismissing the dialog afterwards means a later call fails unless a new canceled dialog
		// has been shown, since the latest one would then not be showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(remote.getString(R.string.purchase_canceled), shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
	}

	@Test
	public void leavingDisposesHelperAndUnregistersReceiver() {
		installStore();
		installEmitter(true);
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		idle();
		assertTrue(shadowOf(app).hasReceiverForIntent(CONNECTIVITY));
		// Destroying must dispose the helper: the one unbound connection comes from dispose's
		// unbindService, and mHelper must be null.
		controller.pause().stop().destroy();
		assertNull(controller.get().mHelper);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertFalse(shadowOf(app).hasReceiverForIntent(CONNECTIVITY));
	}
}
