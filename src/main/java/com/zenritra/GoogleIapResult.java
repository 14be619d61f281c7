package com.zenritra;

/**
 * The outcome of an in-app billing operation: the billing response code and its message.
 */
public class GoogleIapResult {
	private final int response;
	private final String message;

	public GoogleIapResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == GoogleIapHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
