package com.wellaren.activity.auth;

import android.app.Fragment;

/**
 * Implemented by the activity that hosts the auth screens.
 */
public interface AuthLoadingListener {
	/** Shows the fragment in place of the current screen. */
	public void onShowAuthFragment(Fragment fragment);

	public void onLoadingStart();

	public void onLoadingFinish();
}
