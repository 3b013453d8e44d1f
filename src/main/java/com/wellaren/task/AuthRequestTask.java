package com.wellaren.task;

import android.content.Context;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.auth.AuthManager;
import com.wellaren.auth.AuthService;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.auth.AuthResponse;

/**
 * Sends one request to the app's auth server in the background, while the caller shows loading.
 * Loading then finishes; a "SUCCESS" answer goes to onSuccess, any other status is toasted.
 */
public abstract class AuthRequestTask extends BackgroundTask {
	private final Context context;
	private final AuthLoadingListener loadingListener;
	private final AuthLoginSuccessListener loginSuccessListener;
	private final AuthManager authManager;

	public AuthRequestTask(Context context, AuthLoadingListener loadingListener,
			AuthLoginSuccessListener loginSuccessListener) {
		this.context = context;
		this.loadingListener = loadingListener;
		this.loginSuccessListener = loginSuccessListener;
		this.authManager = ((ApplicationContext) context.getApplicationContext()).authManager;
	}

	/** The server call, made off the main thread. */
	protected abstract AuthResponse send(AuthService authService);

	/** By default the answer is a login: its session token is kept and the login reported. */
	protected void onSuccess(AuthResponse response) {
		authManager.sessionToken = response.sessionToken;
		loginSuccessListener.onLoginSuccess();
	}

	@Override
	protected Object runInBackground() {
		return send(authManager.authService);
	}

	@Override
	protected void onComplete(Object result) {
		loadingListener.onLoadingFinish();
		AuthResponse response = (AuthResponse) result;
		if (response.status.equals("SUCCESS")) {
			onSuccess(response);
		} else {
			Toast.makeText(context, response.status, Toast.LENGTH_LONG).show();
		}
	}
}
