// Stand-in for the Youku analytics SDK's play-action record (no registry serves it): the Builder
// collects one play event's fields for AnalyticsAgent.
package com.youku.analytics.data;

public class PlayActionData {

	public static class Builder {
		private final String vid;
		private String playcode;
		private String sid;
		private String ctype;
		private String ev;
		private String token;
		private String oip;

		public Builder(String vid) {
			this.vid = vid;
		}

		public void setPlaycode(String playcode) {
			this.playcode = playcode;
		}

		public void setAntiLink(String sid, String ctype, String ev, String token, String oip) {
			this.sid = sid;
			this.ctype = ctype;
			this.ev = ev;
			this.token = token;
			this.oip = oip;
		}

		@Override
		public String toString() {
			return "vid=" + vid + " playcode=" + playcode + " sid=" + sid + " ctype=" + ctype
					+ " ev=" + ev + " token=" + token + " oip=" + oip;
		}
	}
}
