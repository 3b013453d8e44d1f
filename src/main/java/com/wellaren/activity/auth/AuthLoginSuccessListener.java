package com.wellaren.activity.auth;

/**
 * Implemented by the activity that hosts the auth screens.
 */
public interface AuthLoginSuccessListener {
	/** Called once the user is logged in. */
	public void onLoginSuccess();
}
