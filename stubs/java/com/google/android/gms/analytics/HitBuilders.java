// Stand-in for Google Play services analytics (HitBuilders): builds event hits as plain maps; not the real library.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		/**
		 * The keys here are plain names, where the real builder uses ampersand-prefixed parameter
		 * keys.
		 */
		private final Map<String, String> hit = new LinkedHashMap<>();

		public EventBuilder() { hit.put("type", "event"); }

		public EventBuilder setCategory(String c) { hit.put("category", c); return this; }
		public EventBuilder setAction(String a) { hit.put("action", a); return this; }
		public EventBuilder setLabel(String l) { hit.put("label", l); return this; }
		public EventBuilder setValue(long v) { hit.put("value", Long.toString(v)); return this; }

		public Map<String, String> build() { return new LinkedHashMap<>(hit); }
	}
}
