package com.wellaren.data.auth;

/**
 * The auth server's answer: status is "SUCCESS" when it accepts the request, and sessionToken
 * then holds the new session.
 */
public final class AuthResponse {
	public String status;
	public String sessionToken;
}
