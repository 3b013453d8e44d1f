/*
 * Logs in with a device account's token as soon as the fragment is created. The background task
 * takes the first account of accountType and blocks for that account's token, using the same
 * string as the token type. It sends provider, token and account name to the server's login. On
 * the main thread, completeLogin then toasts the status, and on SUCCESS it stores the session
 * token and finishes the activity.
 */
package com.wellaren.auth.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;
import com.wellaren.task.BackgroundTask;

/**
 * Logs in with the token of the device's account of one provider, the way
 * AuthLoginFragment's GoogleLoginTask does with Google's. Unless the login
 * finishes the activity, the login screen shows again.
 */
abstract class AuthLoginAccountFragment extends AuthBaseFragment {
	private final String provider;
	private final String accountType;

	AuthLoginAccountFragment(String provider, String accountType) {
		this.provider = provider;
		this.accountType = accountType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are taken on the main thread while the fragment is attached, so the background
		// thread never calls getActivity().
		final AccountManager accountManager = AccountManager.get(getActivity());
		final ApplicationContext context = (ApplicationContext) getActivity()
				.getApplicationContext();
		new BackgroundTask() {
			@Override
			protected Object runInBackground() {
				try {
					// With no account of this type the index throws; the catch returns null, and
					// completeLogin then shows "failed".
					Account account = accountManager.getAccountsByType(accountType)[0];
					AuthRequest auth = new AuthRequest();
					auth.provider = provider;
					auth.token = accountManager.blockingGetAuthToken(account,
							accountType, true);
					auth.accountName = account.name;
					return context.authManager.authService.login(auth);
				} catch (Exception e) {
					Log.e("Sampleapp", "Error logging in with " + provider, e);
					return null;
				}
			}

			@Override
			protected void onComplete(Object result) {
				completeLogin((AuthResponse) result);
				// Skipped when completeLogin has already finished the activity.
				if (!getActivity().isFinishing()) {
					getFragmentManager().popBackStack();
				}
			}
		}.start();
	}
}
