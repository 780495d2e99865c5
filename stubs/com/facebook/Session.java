package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook sign-in session: no sign-in service is reached; a session only holds its state. */
public class Session {
	private static Session activeSession = null;
	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return activeSession;
	}
	public static void setActiveSession(Session session) {
		activeSession = session;
	}
	public SessionState getState() {
		return state;
	}

	public static class Builder {
		public Builder(Context context) {
		}
		/**
		 * The application id is ignored here; the Facebook SDK keeps it for the session it builds.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}
		public Session build() {
			return new Session();
		}
	}
}
