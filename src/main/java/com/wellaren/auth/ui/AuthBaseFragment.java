/*
 * Gives the auth screens shared helpers: long toasts, a loading signal to the host activity, and
 * the end of a provider login, where a SUCCESS answer's session token goes into the application's
 * AuthManager and the host activity finishes.
 */
package com.wellaren.auth.ui;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.auth.AuthResponse;

/**
 * The auth screens' superclass. Subclasses set authLoadingListener in onAttach.
 */
public abstract class AuthBaseFragment extends Fragment {
	AuthLoadingListener authLoadingListener;

	void showToast(int resId) {
		showTextToast(getString(resId));
	}

	void showTextToast(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * authLoadingListener is used unchecked, so it must be set before this runs.
	 */
	void startLoading() {
		authLoadingListener.onLoadingStart();
	}

	/**
	 * Ends a login with a provider's token. No response shows "failed".
	 */
	void completeLogin(AuthResponse response) {
		ApplicationContext context = (ApplicationContext) getActivity().getApplicationContext();
		try {
			// The raw status is toasted first, so a rejected login shows it before "failed".
			Toast.makeText(getActivity(), response.status, Toast.LENGTH_LONG)
					.show();
			if (response.status.equals("SUCCESS")) {
				context.authManager.sessionToken = response.sessionToken;
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG)
				.show();
			}
		} catch (Exception ex) {
			Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG)
					.show();
		}
	}
}
