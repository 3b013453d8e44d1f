/*
 * Hosts the auth screens in the content container and runs password login. onCreate merges the
 * activity's meta-data and the launching intent's extras into one options bundle, and each screen
 * gets it through its newInstance. Each later screen replaces the current one and goes on the back
 * stack. A login shows the progress dialog and runs an AuthRequestTask off the main thread; on a
 * SUCCESS answer the task stores the session token and calls onLoginSuccess, which finishes the
 * activity.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import com.funny.stories.kimo.R;
import com.wellaren.auth.AuthService;
import com.wellaren.auth.ui.AuthLoginFragment;
import com.wellaren.auth.ui.AuthLoginHelpFragment;
import com.wellaren.auth.ui.AuthSignupFragment;
import com.wellaren.data.AuthResultEvent;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;
import com.wellaren.task.AuthRequestTask;

import de.greenrobot.event.EventBus;

/**
 * Hosts the auth screens, starting with the login screen. Their options (AuthConfig) are this
 * activity's meta-data, with the launching intent's extras over them.
 */
public class AuthActivity extends Activity implements
		AuthLoginFragment.AuthLoginFragmentListener, AuthLoginSuccessListener,
		AuthLoadingListener, AuthLoginHelpFragment.AuthLoginHelpSuccessListener {

	private Bundle options;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Meta-data goes in first and extras second, so an extra with the same key overrides the
		// meta-data value.
		options = new Bundle();
		try {
			Bundle metaData = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				options.putAll(metaData);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Turned into an unchecked exception, so onCreate fails rather than going on without
			// options.
			throw new IllegalStateException(e);
		}
		if (getIntent().getExtras() != null) {
			options.putAll(getIntent().getExtras());
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.auth_loading));
		// After a recreation the FragmentManager restores the shown screens itself, and adding the
		// login screen again would put a second copy on top.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, AuthLoginFragment.newInstance(options)).commit();
		}
	}

	@Override
	public void onShowAuthFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
				.addToBackStack(null).commit();
	}

	@Override
	public void onSignup() {
		// Reads the login screen's inputs through the activity's views, so those views must be in
		// the layout; the signup screen opens prefilled with their text.
		String username = ((EditText) findViewById(R.id.login_username_input)).getText().toString();
		String password = ((EditText) findViewById(R.id.login_password_input)).getText().toString();
		onShowAuthFragment(AuthSignupFragment.newInstance(options, username, password));
	}

	@Override
	public void onLogin(String username, String password) {
		final AuthRequest request = new AuthRequest();
		request.provider = "PASSWORD";
		request.accountName = username;
		request.token = password;
		// AuthRequestTask.onComplete calls onLoadingFinish before it looks at the answer, so the
		// dialog is dismissed on refusals too.
		onLoadingStart();
		new AuthRequestTask(this, this, this) {
			@Override
			protected AuthResponse send(AuthService authService) {
				return authService.login(request);
			}
		}.start();
	}

	@Override
	public void onLoadingStart() {
		progressDialog.show();
	}

	@Override
	public void onLoadingFinish() {
		progressDialog.dismiss();
	}

	@Override
	public void onLoginSuccess() {
		finish();
	}

	@Override
	public void onLoginHelpSuccess() {
		getFragmentManager().popBackStack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes out on the default EventBus as just its request and result codes; the
		// data intent is not passed on.
		EventBus.getDefault().post(new AuthResultEvent(requestCode, resultCode));
	}
}
