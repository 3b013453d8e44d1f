package com.wellaren.data.auth;

import java.util.UUID;

/**
 * What the app sends to its auth server. provider is PASSWORD, GOOGLE, FACEBOOK or TWITTER; token
 * is the password or the provider's token.
 */
public final class AuthRequest {
	public UUID appKey;
	public String provider;
	public String token;
	public String name;
	public String accountName;
	public String clientId;
	public String email;
}
