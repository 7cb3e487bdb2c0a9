package com.google.android.gms.plus;

/** Stand-in for Play services' Plus API: the client stand-in only takes its names. */
public final class Plus {
	public static final Object API = "Plus.API";
	public static final Object SCOPE_PLUS_LOGIN = "plus.login";
}
