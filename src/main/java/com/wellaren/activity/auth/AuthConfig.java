/*
 * Turns the auth screens' options bundle into one typed object. fromBundle looks up each option
 * under PREFIX plus the field's name. The boxed fields stay null when their key is absent, so a
 * caller can tell an unset option from false or zero. emailAsUsername is read with getBoolean and
 * falls back to false. The two auto flags are not read from the bundle and change only through
 * their setters.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The options of the auth screens, read from their arguments bundle. Each is kept under
 * PREFIX + its field's name, e.g. "com.wellaren.activity.auth.AuthConfig.loginEnabled". An absent
 * option stays null.
 */
public final class AuthConfig {
	/**
	 * The tests build their extras' keys from this same constant, e.g. PREFIX + "loginEnabled".
	 */
	public static final String PREFIX = "com.wellaren.activity.auth.AuthConfig.";

	public Integer appLogo;
	public Boolean loginEnabled;
	public Boolean facebookLoginEnabled;
	public Boolean twitterLoginEnabled;
	public Boolean googleLoginEnabled;
	public Integer minPasswordLength;
	public CharSequence loginButtonText;
	public CharSequence signupButtonText;
	public CharSequence loginHelpText;
	public CharSequence facebookLoginButtonText;
	public CharSequence twitterLoginButtonText;
	public CharSequence googleLoginButtonText;
	public CharSequence createAccountButtonText;
	private boolean emailAsUsername;
	private boolean autoLoginEnabled;
	private boolean autoSignupEnabled;

	public static AuthConfig fromBundle(Bundle bundle, Context context) {
		AuthConfig config = new AuthConfig();
		// If the key holds a value of another type, such as a String under an Integer option, this
		// cast throws ClassCastException.
		config.appLogo = (Integer) bundle.get(PREFIX + "appLogo");
		config.loginEnabled = (Boolean) bundle.get(PREFIX + "loginEnabled");
		config.facebookLoginEnabled = (Boolean) bundle.get(PREFIX + "facebookLoginEnabled");
		config.twitterLoginEnabled = (Boolean) bundle.get(PREFIX + "twitterLoginEnabled");
		config.googleLoginEnabled = (Boolean) bundle.get(PREFIX + "googleLoginEnabled");
		config.minPasswordLength = (Integer) bundle.get(PREFIX + "minPasswordLength");
		// getCharSequence gives null when the key is absent.
		config.loginButtonText = bundle.getCharSequence(PREFIX + "loginButtonText");
		config.signupButtonText = bundle.getCharSequence(PREFIX + "signupButtonText");
		config.loginHelpText = bundle.getCharSequence(PREFIX + "loginHelpText");
		config.facebookLoginButtonText = bundle.getCharSequence(PREFIX + "facebookLoginButtonText");
		config.twitterLoginButtonText = bundle.getCharSequence(PREFIX + "twitterLoginButtonText");
		config.googleLoginButtonText = bundle.getCharSequence(PREFIX + "googleLoginButtonText");
		config.createAccountButtonText = bundle.getCharSequence(PREFIX + "createAccountButtonText");
		config.emailAsUsername = bundle.getBoolean(PREFIX + "emailAsUsername");
		return config;
	}

	public boolean isEmailAsUsername() {
		return emailAsUsername;
	}

	public void setAutoLoginEnabled(boolean autoLoginEnabled) {
		this.autoLoginEnabled = autoLoginEnabled;
	}

	public void setAutoSignupEnabled(boolean autoSignupEnabled) {
		this.autoSignupEnabled = autoSignupEnabled;
	}
}
