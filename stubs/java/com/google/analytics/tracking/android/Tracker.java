package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics tracker: it sends nothing and keeps every hit it is given, each
 * as its type and its fields joined by "|".
 */
public class Tracker {

	private final List<String> hits = new ArrayList<String>();

	public synchronized void sendEvent(String category, String action, String label, Long value) {
		hits.add("event|" + category + "|" + action + "|" + label + "|" + value);
	}

	public synchronized void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		hits.add("timing|" + category + "|" + intervalInMilliseconds + "|" + name + "|" + label);
	}

	public synchronized void sendTransaction(Transaction transaction) {
		hits.add("transaction|" + transaction);
	}

	public synchronized List<String> getHits() {
		return new ArrayList<String>(hits);
	}
}
