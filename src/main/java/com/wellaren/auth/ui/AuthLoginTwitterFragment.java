package com.wellaren.auth.ui;

/**
 * Logs in with the device's Twitter account.
 */
public final class AuthLoginTwitterFragment extends AuthLoginAccountFragment {
	public AuthLoginTwitterFragment() {
		super("TWITTER", "com.twitter.android.auth.login");
	}
}
