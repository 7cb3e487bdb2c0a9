package com.google.android.gms.ads;

/** Stand-in for Play services' ad request: the stand-in ads need nothing from it. */
public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
