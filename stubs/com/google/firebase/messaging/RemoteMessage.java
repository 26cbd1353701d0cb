// Stand-in for Firebase Cloud Messaging: a message and its data map. No message arrives from a
// server here; tests build one with the Builder and hand it to the service.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

	private final String to;
	private final Map<String, String> data;

	private RemoteMessage(String to, Map<String, String> data) {
		this.to = to;
		this.data = Collections.unmodifiableMap(new HashMap<>(data));
	}

	public Map<String, String> getData() {
		return data;
	}

	public static final class Builder {

		private final String to;
		private final Map<String, String> data = new HashMap<>();

		public Builder(String to) {
			this.to = to;
		}

		public Builder setData(Map<String, String> data) {
			this.data.clear();
			this.data.putAll(data);
			return this;
		}

		public RemoteMessage build() {
			return new RemoteMessage(to, data);
		}
	}
}
