/*
 * Base for the Robolectric tests: a test installs the IR service and, where needed, the billing
 * service before it launches an activity, then reads back what went out through sent() and
 * compares it with frame(). installEmitter must run before sent(), which reads the emitter field
 * it sets. idle() lets main-thread work and worker-thread posts settle between steps.
 */
package com.selnoza.infraredremoteforappletv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.IConsumerIrService;
import android.os.Looper;

import com.android.server.StandInEmitter;
import com.android.vending.billing.StandInStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The phone for the tests and the start: Robolectric with the IR emitter and, where asked, the
 * store installed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StandInEmitter emitter;

	protected void installEmitter(boolean hasIrEmitter) {
		// Registers the emitter as the binder behind the consumer IR service; with false,
		// hasIrEmitter reports none and transmit records nothing.
		emitter = new StandInEmitter(hasIrEmitter);
		ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
	}

	protected void installStore() {
		// Lets queryIntentServices in IabHelper.startSetup find a service for the bind intent;
		// without it the helper reports billing unavailable at once.
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
		// Binding to that component then hands back a StandInStore binder, which
		// onServiceConnected wraps as the billing service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new StandInStore(app));
	}

	protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
		// setup() takes the activity through create, start and resume; idle() then lets billing
		// and other posted callbacks arrive before the test looks.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	/** Runs the main thread's tasks, waiting a little for worker threads to post theirs. */
	protected void idle() {
		// Twenty passes of 10 ms give worker threads roughly 200 ms to post.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** What the emitter has sent, each frame as its carrier frequency and durations. */
	protected List<int[]> sent() {
		// transmit adds under the same lock from worker threads, so the copy is taken while
		// holding it.
		synchronized (emitter.sent) {
			return new ArrayList<int[]>(emitter.sent);
		}
	}

	protected static int[] frame(MainActivity.Command command) {
		// Slot 0 is the carrier frequency 38739, then each cycle count times 25; counts {2, 4}
		// give {38739, 50, 100}.
		int[] frame = new int[command.getCodeCount().length + 1];
		frame[0] = 38739;
		for (int i = 0; i < command.getCodeCount().length; i++) {
			frame[i + 1] = command.getCodeCount()[i] * 25;
		}
		return frame;
	}
}
