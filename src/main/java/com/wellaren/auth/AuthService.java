package com.wellaren.auth;

import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The app's auth server. Each call blocks, so it runs off the main thread.
 */
public interface AuthService {
	@POST("/login")
	AuthResponse login(@Body AuthRequest request);

	@POST("/signup")
	AuthResponse signup(@Body AuthRequest request);

	@POST("/reset-password")
	AuthResponse resetPassword(@Body AuthRequest request);
}
