package com.google.android.gms.common;

/** Stand-in for Play services' connection result: an error code, with no resolution to start. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int _errorCode;

	public ConnectionResult(int errorCode) {
		_errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + _errorCode + "}";
	}
}
