package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's checker. The licence server cannot be reached from
 * here: its stand-in always answers NOT_LICENSED, so no check ever passes.
 */
public class LicenseChecker {

	private final Policy policy;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.policy = policy;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		policy.processServerResponse(serverResponse());
		if (policy.allowAccess())
			callback.allow(Policy.LICENSED);
		else
			callback.dontAllow(Policy.NOT_LICENSED);
	}

	// The licence server's stand-in: it refuses every application, whatever its key
	private int serverResponse() {
		return Policy.NOT_LICENSED;
	}
}
