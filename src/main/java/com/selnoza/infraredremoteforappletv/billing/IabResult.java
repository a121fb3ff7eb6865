package com.selnoza.infraredremoteforappletv.billing;

/**
 * The outcome of an in-app billing operation: the store's response code, or one of IabHelper's
 * own error codes.
 */
public class IabResult {
	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
