/*
 * Sign-up screen that checks the form in a fixed order and sends a PASSWORD signup request.
 * newInstance stores the username and password from the login screen under two argument keys, and
 * onCreateView reads them back to prefill the inputs. It also reads the minimum password length,
 * which defaults to 6. onAttach requires the activity to implement AuthLoginSuccessListener and
 * AuthLoadingListener, and both are handed to the AuthRequestTask that runs the signup.
 */
package com.wellaren.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.auth.AuthService;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;
import com.wellaren.task.AuthRequestTask;
import com.funny.stories.kimo.R;

/**
 * Fragment for the user signup screen.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements
		View.OnClickListener {

	// UI elements
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;
	private Button createAccountButton;

	// Listeners
	private AuthLoginSuccessListener loginSuccessListener;

	private AuthConfig authConfig;
	// The minimum allowed length for a password
	private int minPasswordLength;

	public static AuthSignupFragment newInstance(Bundle configOptions,
			String username, String password) {
		AuthSignupFragment fragment = new AuthSignupFragment();
		// Copy the config options to include username and password
		configOptions = new Bundle(configOptions);
		// The keys written here must match the ones read in onCreateView; the caller's bundle was
		// copied first, so it gains no credentials.
		configOptions.putString(
				"com.parse.ui.AuthSignupFragment.USERNAME",
				username);
		configOptions.putString(
				"com.parse.ui.AuthSignupFragment.PASSWORD",
				password);
		fragment.setArguments(configOptions);
		return fragment;
	}

	public AuthSignupFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Get any configuration info that was passed to this Fragment
		Bundle extras = getArguments();
		authConfig = AuthConfig.fromBundle(extras, getActivity());

		// Defaults to 6 unless the config sets a value; a config value of 8 makes 7-character
		// passwords fail at the too-short check.
		minPasswordLength = 6;
		if (authConfig.minPasswordLength != null) {
			minPasswordLength = authConfig.minPasswordLength;
		}

		// Get any configuration info that was passed to this activity
		String username = extras.getString(
				"com.parse.ui.AuthSignupFragment.USERNAME");
		String password = extras.getString(
				"com.parse.ui.AuthSignupFragment.PASSWORD");

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);

		ImageView imageView = (ImageView) v.findViewById(R.id.app_logo);
		usernameInput = (EditText) v
				.findViewById(R.id.signup_username_input);
		passwordInput = (EditText) v
				.findViewById(R.id.signup_password_input);
		confirmPasswordInput = (EditText) v
				.findViewById(R.id.signup_confirm_password_input);
		emailInput = (EditText) v.findViewById(R.id.signup_email_input);
		nameInput = (EditText) v.findViewById(R.id.signup_name_input);
		createAccountButton = (Button) v.findViewById(R.id.create_account);

		// If the arguments lack these keys, getString yields null and setText(null) shows an empty
		// field.
		usernameInput.setText(username);
		passwordInput.setText(password);

		if (imageView != null && authConfig.appLogo != null) {
			imageView.setImageResource(authConfig.appLogo);
		}

		if (authConfig.isEmailAsUsername()) {
			// The only thing on this screen that changes when using email is
			// the username input's hint text and if there is an email input
			usernameInput.setHint(R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			// With email as username the separate email field is hidden, and onClick takes the
			// email from the username input instead.
			if (emailInput != null) {
				emailInput.setVisibility(View.GONE);
			}
		}

		if (this.authConfig.createAccountButtonText != null) {
			createAccountButton.setText(this.authConfig.createAccountButtonText);
		}
		createAccountButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof AuthLoginSuccessListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		this.loginSuccessListener = (AuthLoginSuccessListener) activity;

		if (!(activity instanceof AuthLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		this.authLoadingListener = (AuthLoadingListener) activity;
	}

	@Override
	public void onClick(View v) {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String passwordAgain = confirmPasswordInput.getText().toString();
		// Email stays null only when email is not the username and the layout has no email input;
		// null skips the empty-email check below, and name works the same way.
		String email = null;
		if (authConfig.isEmailAsUsername()) {
			email = usernameInput.getText().toString();
		} else if (emailInput != null) {
			email = emailInput.getText().toString();
		}
		String name = null;
		if (nameInput != null) {
			name = nameInput.getText().toString();
		}

		// Checks run in this order and only the first failure shows a toast. For example, username
		// "ann" with password "abc" and minimum 6 gives the too-short toast, and the confirmation
		// is never examined.
		if (username.length() == 0) {
			if (authConfig.isEmailAsUsername()) {
				AuthSignupFragment.this.showToast(R.string.auth_no_email_toast);
			} else {
				AuthSignupFragment.this
						.showToast(R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			AuthSignupFragment.this.showToast(R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			// minPasswordLength is both the plural quantity and the format argument, so 6 picks
			// the plural form and inserts "6".
			AuthSignupFragment.this.showTextToast(getResources()
					.getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
		} else if (passwordAgain.length() == 0) {
			AuthSignupFragment.this
					.showToast(R.string.auth_reenter_password_toast);
		} else if (!password.equals(passwordAgain)) {
			AuthSignupFragment.this
					.showToast(R.string.auth_mismatch_confirm_password_toast);
			// Selecting the confirmation text and focusing it lets the user retype it directly.
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
		}

		else if (email != null && email.length() == 0) {
			AuthSignupFragment.this.showToast(R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			AuthSignupFragment.this
					.showToast(R.string.auth_no_name_toast);
		} else {
			final AuthRequest request = new AuthRequest();
			// For the PASSWORD provider the username goes in accountName and the raw password in
			// token.
			request.provider = "PASSWORD";
			request.accountName = username;
			request.token = password;
			request.name = name;
			request.email = email;
			// Loading starts before the task; AuthRequestTask gets both listeners so it can report
			// loading and a successful login.
			startLoading();
			new AuthRequestTask(getActivity(), authLoadingListener, loginSuccessListener) {
				@Override
				protected AuthResponse send(AuthService authService) {
					return authService.signup(request);
				}
			}.start();
		}
	}
}
