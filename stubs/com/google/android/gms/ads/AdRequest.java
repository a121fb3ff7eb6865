package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK's ad request: the test devices and keywords an ad is asked for with.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public final Set<String> testDevices;
	public final Set<String> keywords;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		keywords = builder.keywords;
	}

	public static class Builder {
		private final Set<String> testDevices = new LinkedHashSet<String>();
		private final Set<String> keywords = new LinkedHashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
