package com.wellaren.context;

import android.app.Application;

import com.funny.stories.kimo.R;
import com.wellaren.auth.AuthManager;
import com.wellaren.auth.AuthService;

import retrofit.RestAdapter;

/**
 * The application object. It holds the session with the app's auth server, whose URL is the
 * auth_server_url string.
 */
public class ApplicationContext extends Application {
	public AuthManager authManager;

	@Override
	public void onCreate() {
		super.onCreate();
		authManager = new AuthManager(new RestAdapter.Builder()
				.setEndpoint(getString(R.string.auth_server_url)).build()
				.create(AuthService.class));
	}
}
