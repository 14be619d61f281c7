package tv.ouya.console.api;

/**
 * Stand-in for the OUYA ODK: a response listener to which a cancelled request means nothing.
 */
public abstract class CancelIgnoringOuyaResponseListener<T> implements OuyaResponseListener<T> {

	public void onCancel() {
	}
}
