// Stand-in for the AdMob SDK's AdRequest (com.google.android.gms.ads): nothing is sent.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
