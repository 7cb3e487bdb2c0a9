package com.google.android.gms.ads;

/** Stand-in for Play services' ad request: the stand-in ads need nothing from it. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
