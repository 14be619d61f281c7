package tv.ouya.console.api;

import android.os.Bundle;

/**
 * Stand-in for the OUYA ODK: receives the store's answer to a request.
 */
public interface OuyaResponseListener<T> {

	void onSuccess(T result);

	void onFailure(int errorCode, String errorMessage, Bundle optionalData);

	void onCancel();
}
