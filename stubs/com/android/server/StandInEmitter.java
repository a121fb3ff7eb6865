package com.android.server;

import android.hardware.IConsumerIrService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's IR emitter (a device) behind ConsumerIrManager. It keeps every pattern
 * it sends, with its carrier frequency first, and returns only once the pattern's length has
 * passed, as a real emitter does. Without an emitter nothing goes out.
 */
public class StandInEmitter extends IConsumerIrService.Stub {
	public final List<int[]> sent = new ArrayList<int[]>();
	private final boolean hasIrEmitter;

	public StandInEmitter(boolean hasIrEmitter) {
		this.hasIrEmitter = hasIrEmitter;
	}

	@Override
	public boolean hasIrEmitter() {
		return hasIrEmitter;
	}

	@Override
	public void transmit(String packageName, int carrierFrequency, int[] pattern) {
		if (!hasIrEmitter) {
			return;
		}
		int[] frame = new int[pattern.length + 1];
		frame[0] = carrierFrequency;
		long micros = 0;
		for (int i = 0; i < pattern.length; i++) {
			frame[i + 1] = pattern[i];
			micros += pattern[i];
		}
		synchronized (sent) {
			sent.add(frame);
		}
		try {
			Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int[] getCarrierFrequencies() {
		return new int[] { 30000, 60000 };
	}
}
