package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view; the ad service can't be had here. It is a plain view
 * that keeps the last request it was asked to load.
 */
public class AdView extends View {
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getRequest() {
		return request;
	}
}
