package com.lge.hardware.IRBlaster;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LG's IR SDK, which drives the IR blaster of LG phones (a device): it keeps every
 * pattern it is asked to send, with its carrier frequency first.
 */
public class IRBlaster {
	public interface IRBlasterCallback {
	}

	public static final List<int[]> sent = new ArrayList<int[]>();

	public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
		return new IRBlaster();
	}

	public int sendIRPattern(int carrierFrequency, int[] pattern) {
		int[] frame = new int[pattern.length + 1];
		frame[0] = carrierFrequency;
		System.arraycopy(pattern, 0, frame, 1, pattern.length);
		synchronized (sent) {
			sent.add(frame);
		}
		return 0;
	}
}
