package com.selnoza.infraredremoteforappletv.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the store's in-app billing service, version 3, for items of type "inapp". Every
 * purchase is checked against its signature with the app's public key before it counts.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private final String publicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	private boolean setupDone;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	/**
	 * Binds the store's billing service and asks whether it supports in-app items. A device
	 * without the service fails at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
			return;
		}
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void dispose() {
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		purchaseListener = null;
		setupDone = false;
	}

	/**
	 * Asks for the owned items on a worker thread and answers on the main thread. Items whose
	 * signature fails the check are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					response = getResponseCode(owned);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; i < data.size(); i++) {
							if (verify(data.get(i), signatures.get(i))) {
								inventory.addPurchase(new Purchase(data.get(i)));
							}
						}
					}
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				final IabResult result = new IabResult(response);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the store's checkout for the sku. Its result comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String developerPayload) {
		int response = IABHELPER_ERROR;
		if (setupDone) {
			try {
				Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
				response = getResponseCode(buyIntent);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
					this.requestCode = requestCode;
					purchaseListener = listener;
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			} catch (Exception e) {
				response = IABHELPER_ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	/**
	 * Returns false for any request but the purchase flow's; otherwise hands its outcome to the
	 * purchase listener. Only a purchase whose signature passes the check succeeds.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				if (verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
					purchase = new Purchase(purchaseData);
				} else {
					response = IABHELPER_VERIFICATION_FAILED;
				}
			} catch (Exception e) {
				response = IABHELPER_ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	/**
	 * The store leaves out RESPONSE_CODE when all went well; it may send it as an int or a long.
	 */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	/**
	 * Checks purchase data against its SHA1withRSA signature with the base64 X.509 public key.
	 * Any missing or unreadable part refuses.
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
