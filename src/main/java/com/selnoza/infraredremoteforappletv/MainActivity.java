/*
 * Drives an infrared remote screen: each button is mapped to a fixed pulse sequence, which is sent
 * through whichever IR transmitter the device offers. The transmitter is the platform
 * ConsumerIrManager, the IRBlaster library, or a reflective write on the "irda" system service.
 * init reads preferences, starts billing, the transmitter, the button map and the help dialog,
 * then starts a background thread that resends REPEAT while onTouch keeps the volatile repeat flag
 * set. Billing leads either to purchased(), which hides the ad and drops the network receiver, or
 * to initAds(), which loads an ad and shows a blocking dialog whenever no network is connected.
 * isNoAds is shared by billing, the options menu and the keyboard screen.
 */
package com.selnoza.infraredremoteforappletv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.ConsumerIrManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.selnoza.infraredremoteforappletv.billing.IabHelper;
import com.selnoza.infraredremoteforappletv.billing.IabResult;
import com.selnoza.infraredremoteforappletv.billing.Inventory;
import com.selnoza.infraredremoteforappletv.billing.Purchase;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.main)
public class MainActivity extends Activity {
	/**
	 * Compared case-insensitively with Build.MANUFACTURER in initIr, while G3 is matched as a
	 * prefix of the lowercased Build.MODEL.
	 */
	private static final String LG = "lge";
	private static final String HTC = "htc";
	private static final String G3 = "g3";
	/**
	 * Product ID of the ad-removal purchase; looked up in the queried inventory and compared with
	 * the SKU of a finished purchase.
	 */
	protected static final String NO_ADS = "no_ads";
	/**
	 * Each entry is added as a keyword to the ad request built in initAds.
	 */
	protected static final String[] AD_KEYS = {"tv", "movie", "netflix", "hulu", "youtube", "hbo", "samsung", "galaxy", "apple", "mac", "itunes"};

	@SystemService protected Vibrator vibrator;
	@SystemService protected ConnectivityManager connectivity;
	/**
	 * initIr sets either irManager (platforms with ConsumerIrManager) or samsungIrBlaster with its
	 * reflected irWrite method; lgIrBlaster is added only when irManager reports no emitter.
	 */
	protected ConsumerIrManager irManager;
	protected Object samsungIrBlaster;
	protected Method irWrite;
	protected IRBlaster lgIrBlaster;
	/**
	 * Keyed by view ID so the click and touch handlers can look up the command for the pressed
	 * button.
	 */
	protected SparseArray<Command> irData;
	/**
	 * Written on the UI thread by onTouch and onDestroy and read by repeatThread, hence volatile
	 * so the loop sees each change.
	 */
	protected volatile boolean repeat;
	protected Thread repeatThread;
	protected SharedPreferences sharedPref;
	protected AlertDialog helpDialog;
	protected AlertDialog noNetworkDialog;
	protected IabHelper mHelper;
	/**
	 * False until purchased() runs; it decides the upgrade menu item's visibility and whether the
	 * network receiver stays, and is passed to the keyboard screen.
	 */
	protected boolean isNoAds;
	@ViewById protected AdView adView;
	protected boolean inAppPurchaseReady;
	protected BroadcastReceiver networkBroadcastReceiver;
	
	@AfterViews
	protected void init() {
		// Must be set first, because the billing callbacks, vibrate and onResume all read
		// sharedPref.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPref.getBoolean("pref_awake", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		initInAppPurchase();
		initIr();
		initIrData();
		initHelpDialog();

		// keep sending the repeat code while a button is held down
		repeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					// Any exception other than an interrupt is swallowed, so one failed send does
					// not end the thread.
					try {
						while(repeat){
							// Sends back to back with no pause while the flag stays true; the
							// sleep below runs only after it clears.
							transmit(Command.REPEAT);
						}
						// Polls the flag every 100 ms while idle. Only this sleep throws
						// InterruptedException, so an interrupt ends the thread once repeat is
						// false.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {}
				}
			}
		});
		repeatThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared before interrupting so the inner send loop stops and the thread reaches its
		// sleep, where the pending interrupt ends it.
		repeat = false;
		repeatThread.interrupt();
		
		// destroy the in app purchase mHelper
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		
		// unregister the network change receiver
		if (networkBroadcastReceiver != null) {
			unregisterReceiver(networkBroadcastReceiver);
		}
	}
	
	protected void initInAppPurchase() {
		// isNoAds is still false on the call from init, so billing setup runs; it only turns true
		// through purchased().
		if (!isNoAds) {
			// setup the in app purchase mHelper
			mHelper = new IabHelper(MainActivity.this, getPublicKey());
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					inAppPurchaseReady = result.isSuccess();
					if (inAppPurchaseReady) {
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
								// When the inventory cannot be queried, the last stored
								// "purchased" flag decides; a successful query overwrites that
								// flag, so it follows the latest known inventory.
								if (result.isFailure()) {
									if (sharedPref.getBoolean("purchased", false)) {
										purchased();
									} else {
										initAds();
									}
								} else {
									if (inventory.hasPurchase(NO_ADS)) {
										sharedPref.edit().putBoolean("purchased", true).apply();
										purchased();
									} else {
										sharedPref.edit().putBoolean("purchased", false).apply();
										initAds();
									}
								}
							}
						});
					} else if (sharedPref.getBoolean("purchased", false)) {
						purchased();
					} else {
						initAds();
					}
				}
			});
		}
	}

	private void initNetworkChangeReceiver() {
		// create a network change receiver
		networkBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleNetworkAvailability();
			}
		};

		// register the network change receiver
		registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void initHelpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.help)
				.setMessage(R.string.help_message);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Built once here and reused by each help() call.
		helpDialog = builder.create();
	}

	protected void handleNetworkAvailability() {
		// After a purchase the receiver removes itself on its next broadcast; otherwise the
		// no-network dialog follows current connectivity. Before initNoNetworkDialog runs, the
		// dialog is null and nothing happens.
		if (isNoAds && networkBroadcastReceiver != null) {
			unregisterReceiver(networkBroadcastReceiver);
			networkBroadcastReceiver = null;
		} else if (noNetworkDialog != null) {
			if (isNetworkAvailable()) {
				noNetworkDialog.hide();
			} else {
				noNetworkDialog.show();
			}
		}
	}

	private void initNoNetworkDialog() {
		// only if the dialog hasn't been instantiated yet
		if (noNetworkDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.no_network)
					.setMessage(R.string.no_network_message);

			// Both exiting and cancelling finish the activity, so while ads are on and no network
			// is connected the remote cannot be used.
			builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			noNetworkDialog = builder.create();

			noNetworkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Set the orientation of the activity if the user has set it
		String orientation = sharedPref.getString("pref_layout", "NONE");
		// Any other stored value leaves the requested orientation as it was.
		if (orientation.equals("NONE")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation.equals("PORTRAIT")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.equals("LANDSCAPE")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@OptionsItem
	public void settings() {
		Intent prefs = new Intent(this, Preferences.class);
		startActivity(prefs);
	}

	@OptionsItem
	public void upgrade() {
		final Activity activity = this;
		// A fresh random payload for each purchase attempt; the success branch only accepts a
		// purchase that carries this exact value back.
		final String developerPayload = UUID.randomUUID().toString();
		// Launch in app purchase flow
		mHelper.launchPurchaseFlow(this, NO_ADS, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.purchase_canceled)
							.setMessage(R.string.purchase_canceled_message);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					builder.create().show();
					return;
				}
				// A purchase with another SKU or payload shows no dialog and changes no state.
				if (purchase.getSku().equals(NO_ADS) && developerPayload.equals(purchase.getDeveloperPayload())) {
					purchased();

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.thank_you)
							.setMessage(R.string.thank_you_message);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					builder.create().show();
				}
			}
		}, developerPayload);
	}

	@OptionsItem
	public void rate() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@OptionsItem
	public void roku() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.infraredremoteforroku")));
	}

	@OptionsItem
	public void help() {
		helpDialog.show();
	}

	private void initIr() {
		try {
			try {
				// check if the device has a built in IR blaster
				Class.forName("android.hardware.ConsumerIrManager");
				irManager = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
			} catch (ClassNotFoundException e) {
				// fall back to the Samsung IR blaster service
				samsungIrBlaster = getSystemService("irda");
				Class<?> c = samsungIrBlaster.getClass();
				irWrite = c.getMethod("write_irsend", String.class);
			}

			// A device with the platform class but no emitter uses the IRBlaster library only on
			// an LG model starting with G3; any other device gets the error dialog, which finishes
			// the activity.
			if (irManager != null && !irManager.hasIrEmitter()) {
				// check if the device is an LG G3 phone
				if (Build.MANUFACTURER.equalsIgnoreCase(LG) && Build.MODEL.toLowerCase().startsWith(G3)) {
					lgIrBlaster = IRBlaster.getIRBlaster(this, null);
				} else {
					showErrorDialog(getString(R.string.error));
				}
			}
		} catch (Exception e) {
			showErrorDialog(getString(R.string.error));
		}
	}

	private void initAds() {
		// The dialog is created before the first availability check so that check can show it
		// straight away when offline.
		initNoNetworkDialog();
		handleNetworkAvailability();

		initNetworkChangeReceiver();

		AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.test_device))
				.addTestDevice(getString(R.string.test_device2))
				.addTestDevice("4ABDA5712EC5A36A39F0F1E6EDCC6EFC");
		for (String key : AD_KEYS) {
			builder.addKeyword(key);
		}
		// Start loading the ad.
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(builder.build());
	}

	private void initIrData() {
		// Seven buttons are mapped; the three long-press handlers send their own fixed commands
		// instead.
		irData = new SparseArray<Command>();
		irData.put(R.id.leftButton, Command.LEFT);
		irData.put(R.id.rightButton, Command.RIGHT);
		irData.put(R.id.upButton, Command.UP);
		irData.put(R.id.downButton, Command.DOWN);
		irData.put(R.id.selectButton, Command.SELECT);
		irData.put(R.id.menuButton, Command.MENU);
		irData.put(R.id.playPauseButton, Command.PLAY_PAUSE);
	}

	/**
	 * These three buttons send one sequence per click and never start repeating; the other four go
	 * through onTouch.
	 */
	@Click({R.id.downButton, R.id.leftButton, R.id.rightButton})
	public void onClick(View view) {
		vibrate();
		transmit(irData.get(view.getId()));
	}

	@LongClick
	public void selectButton() {
		vibrate();
		transmit(Command.SELECT_LONG);
	}

	@LongClick
	public void playPauseButton() {
		vibrate();
		transmit(Command.PLAY_PAUSE_LONG);
	}

	@LongClick
	public void menuButton() {
		vibrate();
		transmit(Command.MENU_LONG);
	}

	@Click
	public void keyboardButton() {
		vibrate();
		Intent intent = new Intent(this, KeyboardActivity_.class);
		intent.putExtra("isNoAds", isNoAds);
		startActivity(intent);
	}
	
	@Touch ({R.id.upButton, R.id.playPauseButton, R.id.menuButton, R.id.selectButton})
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			vibrate();
			transmit(irData.get(view.getId()));
			repeat = true;
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			repeat = false;
			return false;
		}
		// No event is consumed, so the button still detects long presses. Other actions such as
		// ACTION_MOVE leave repeat unchanged.
		return false;
	}

	protected void vibrate() {
		// Haptic feedback defaults to on when the preference has never been stored.
		if (vibrator != null && sharedPref.getBoolean("pref_haptic", true)) {
			vibrator.vibrate(50);
		}
	}
	
    protected boolean isNetworkAvailable() {
    	if (connectivity != null) {
    		// Returns true as soon as any network reports CONNECTED; with no ConnectivityManager
    		// or no network list it reports offline.
    		NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	return true;
                    }
                }
            }
    	}
        return false;
    }
	
	protected void transmit(Command command) {
		if (irManager != null) {
			// On API 19 the release string picks the unit. Example: "4.4.2" has its first dot at 1
			// and last at 3, and its patch 2 is below 3, so raw cycle counts are sent; "4.4.4"
			// sends microsecond durations; "4.4" has one dot, so counts.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				// if running on KitKat 4.4.3 or later; a release without a patch part, such as 4.4, is earlier
				int lastIdx = Build.VERSION.RELEASE.lastIndexOf(".");
				if (lastIdx == Build.VERSION.RELEASE.indexOf(".") || Integer.parseInt(Build.VERSION.RELEASE.substring(lastIdx + 1)) < 3) {
					irManager.transmit(command.getCarrierFrequency(), command.getCodeCount());
				} else {
					irManager.transmit(command.getCarrierFrequency(), command.getCodeDuration());	
				}
			} else {
				irManager.transmit(command.getCarrierFrequency(), command.getCodeDuration());
			}
		}
		// Without an IRBlaster, the command's text form is written through the reflected method,
		// and any exception from that call is ignored.
		if (lgIrBlaster != null) {
			lgIrBlaster.sendIRPattern(command.getCarrierFrequency(), command.getCodeDuration());
		} else {
			try {
				irWrite.invoke(samsungIrBlaster, command.toString());
			} catch (Exception e) {}
		}
	}
	
	private void showErrorDialog(String error) {
		// use error dialog box
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// setting error message
		alertDialog.setTitle("Error");
		alertDialog.setMessage(error);
		// setting Exit Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// showing error message
		alertDialog.show();
	}

	private String getPublicKey() {
		// The key is these eight string resources joined in this order; reordering the array
		// changes the key given to IabHelper.
		int[] keys = {R.string.key0, R.string.key1, R.string.key2, R.string.key3, R.string.key4, R.string.key5, R.string.key6, R.string.key7};
		String retval = "";
		for (int k : keys) {
			retval += getResources().getString(k);
		}
		return retval;
	}

	private void purchased() {
		isNoAds = true;
		adView.setVisibility(View.GONE);
		// Makes the framework call onPrepareOptionsMenu again, which hides the upgrade item now
		// that isNoAds is true.
		invalidateOptionsMenu();

		// unregister the network change receiver
		if (networkBroadcastReceiver != null) {
			unregisterReceiver(networkBroadcastReceiver);
			networkBroadcastReceiver = null;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.upgrade);
		if (item != null) {
			item.setVisible(!isNoAds);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that mHelper does not handle go to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Each constant holds a carrier frequency in Hz followed by an on/off pattern measured in
	 * carrier cycles. The _LONG sequences start like their base command and append a repeated
	 * block before their last value, while REPEAT is what repeatThread sends during a hold.
	 */
	protected enum Command {
		UP(38739, 338, 170, 22, 22, 22, 64, 22, 64, 22, 64, 22, 22, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 22, 22, 22, 22, 22, 22, 22, 22, 64, 22, 22, 22, 64, 22, 22, 22, 64, 22, 22, 22, 22, 22, 22, 22, 22, 22, 64, 22, 22, 22, 22, 22, 64, 22, 22, 22, 22, 22, 64, 22, 22, 22, 1481, 338, 84, 22, 3595),
		DOWN(38739, 342, 173, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 1506, 343, 86, 22, 3658),
		SELECT (38739, 347, 182, 20, 24, 20, 66, 20, 66, 20, 66, 20, 24, 20, 66, 20, 66, 20, 66, 20, 66, 20, 66, 20, 66, 20, 24, 20, 24, 20, 24, 20, 24, 20, 66, 20, 66, 20, 24, 20, 66, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 66, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 1574, 346, 86, 20, 3633),
		SELECT_LONG (38739, 347, 182, 20, 24, 20, 66, 20, 66, 20, 66, 20, 24, 20, 66, 20, 66, 20, 66, 20, 66, 20, 66, 20, 66, 20, 24, 20, 24, 20, 24, 20, 24, 20, 66, 20, 66, 20, 24, 20, 66, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 66, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 24, 20, 1574, 346, 86, 20, 1571, 342, 85, 22, 1571, 342, 85, 22, 1571, 342, 85, 22, 1571, 342, 85, 22, 1571, 342, 85, 22, 1571, 342, 85, 22, 1571, 342, 85, 22, 1571, 342, 85, 22, 3654),
		RIGHT(38739, 343, 173, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 1506, 343, 86, 22, 3659),
		LEFT(38739, 343, 173, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 1507, 343, 86, 22, 3660),
		MENU(38739, 343, 173, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 1507, 343, 86, 22, 3660),
		MENU_LONG(38739, 343, 173, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 65, 22, 65, 22, 23, 22, 23, 22, 23, 22, 23, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 23, 22, 65, 22, 23, 22, 1507, 343, 86, 22, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 3654),
		PLAY_PAUSE(38739, 349, 174, 21, 22, 21, 64, 21, 64, 21, 64, 21, 22, 21, 64, 21, 64, 21, 64, 21, 64, 21, 64, 21, 64, 21, 22, 21, 22, 21, 22, 21, 22, 21, 64, 21, 64, 21, 22, 21, 64, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 64, 21, 64, 21, 64, 21, 64, 21, 64, 21, 22, 21, 22, 21, 1472, 349, 87, 21, 3710),
		PLAY_PAUSE_LONG(38739, 349, 174, 21, 22, 21, 64, 21, 64, 21, 64, 21, 22, 21, 64, 21, 64, 21, 64, 21, 64, 21, 64, 21, 64, 21, 22, 21, 22, 21, 22, 21, 22, 21, 64, 21, 64, 21, 22, 21, 64, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 64, 21, 64, 21, 64, 21, 64, 21, 64, 21, 22, 21, 22, 21, 1472, 349, 87, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 1571, 342, 85, 21, 3654),
		REPEAT (38739, 342, 85, 21, 1571, 342, 85, 21, 1571);

		private int carrierFrequency;
		private int[] codeCount;
		private int[] codeDuration;
		private String codeString;

		/**
		 * Precomputes three forms of one pattern: the raw cycle counts, microsecond durations, and
		 * the text form written to the irda service.
		 */
		Command(int carrierFrequency, int... code) {
			this.carrierFrequency = carrierFrequency;
			codeCount = code;

			codeDuration = new int[code.length];
			double microsPerCycle = getMicrosPerCycle();
			for (int i = 0; i < code.length; i++) {
				// getMicrosPerCycle divides two ints, so 1000000 / 38739 gives 25 and each count
				// is multiplied by 25.0; UP's first value 338 becomes 8450 microseconds.
				codeDuration[i] = (int) (code[i] * microsPerCycle);
			}

			String temp = Arrays.toString(code);
			// Example: Arrays.toString gives "[338, 170, 22]"; cutting the brackets and removing
			// spaces leaves "338,170,22", stored as "38739,338,170,22".
			temp = temp.substring(1, temp.length() - 1).replaceAll(" ", "");
			codeString = carrierFrequency + "," + temp;
		}

		public int getCarrierFrequency() {
			return carrierFrequency;
		}

		/**
		 * Returns the field array itself, so a caller writing into it changes the pattern for
		 * every later send.
		 */
		public int[] getCodeCount() {
			return codeCount;
		}

		public int[] getCodeDuration() {
			return codeDuration;
		}

		@Override
		public String toString() {
			return codeString;
		}
		
		private double getMicrosPerCycle() {
			return 1000000 / carrierFrequency;
		}
	}
}
