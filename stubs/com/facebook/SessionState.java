package com.facebook;

/** Stand-in for the Facebook session's state. */
public enum SessionState {
	/**
	 * Only two states exist here; the Facebook SDK has more, such as OPENED.
	 */
	CREATED, CLOSED;

	public boolean isClosed() {
		return this == CLOSED;
	}
}
