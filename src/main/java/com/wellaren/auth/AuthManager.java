package com.wellaren.auth;

/**
 * The app's session with its auth server.
 */
public final class AuthManager {
	public final AuthService authService;
	/** Set by a login that the server answers with SUCCESS. */
	public String sessionToken;

	public AuthManager(AuthService authService) {
		this.authService = authService;
	}
}
