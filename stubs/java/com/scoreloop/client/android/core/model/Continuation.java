package com.scoreloop.client.android.core.model;

/**
 * Stand-in for the Scoreloop SDK: receives the answer of an asynchronous call.
 */
public interface Continuation<T> {

	void withValue(T value, Exception exception);
}
