package com.wellaren.auth.ui;

/**
 * Logs in with the device's Facebook account.
 */
public final class AuthLoginFacebookFragment extends AuthLoginAccountFragment {
	public AuthLoginFacebookFragment() {
		super("FACEBOOK", "com.facebook.auth.login");
	}
}
