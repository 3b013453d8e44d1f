/*
 * Password-reset screen driven by one submit button in two phases. onAttach requires the host
 * activity to implement AuthLoadingListener and AuthLoginHelpSuccessListener, and onCreateView
 * applies the AuthConfig logo and wires the button to onClick. The first click with a non-empty
 * email sends a resetPassword request through AuthRequestTask. Once that succeeds, emailSent flips
 * and the same button's next click reports success to the activity.
 */
package com.wellaren.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.auth.AuthService;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;
import com.wellaren.task.AuthRequestTask;
import com.funny.stories.kimo.R;

/**
 * Fragment that let's users reset their password by entering their email.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements
		View.OnClickListener {

	/** Listener for Fragment events. */
	public interface AuthLoginHelpSuccessListener {
		/**
		 * Invoked by onClick only after a reset request has succeeded and the button is clicked
		 * again.
		 */
		public void onLoginHelpSuccess();
	}

	private AuthConfig authConfig;

	private AuthLoginHelpSuccessListener successListener;

	// Input fields
	private EditText emailInput;

	// Buttons
	private Button submitButton;

	// Text view to show info about password reset
	private TextView instructionsText;

	// Whether the reset email has been sent
	private boolean emailSent = false;

	public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
		AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
		fragment.setArguments(configOptions);
		return fragment;
	}

	public AuthLoginHelpFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Get any configuration info that was passed to this Fragment
		authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

		View v = inflater.inflate(R.layout.auth_login_help_fragment, parent,
				false);

		ImageView imageView = (ImageView) v.findViewById(R.id.app_logo);
		instructionsText = (TextView) v
				.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
		submitButton = (Button) v.findViewById(R.id.login_help_submit);

		if (imageView != null && authConfig.appLogo != null) {
			imageView.setImageResource(authConfig.appLogo);
		}

		// Unlike the logo, the submit button is not null-checked, so the layout must contain
		// login_help_submit.
		submitButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The activity is cast to both listener types, so an activity missing either interface
		// fails here with IllegalArgumentException rather than later on a click.
		if (!(activity instanceof AuthLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		this.authLoadingListener = (AuthLoadingListener) activity;

		if (!(activity instanceof AuthLoginHelpSuccessListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginHelpSuccessListener");
		}
		this.successListener = (AuthLoginHelpSuccessListener) activity;
	}

	@Override
	public void onClick(View v) {
		// Once you've clicked "OK" we should finish the Activity.
		if (emailSent) {
			// Reached only after onSuccess has set emailSent; the text field is not read again in
			// this phase.
			successListener.onLoginHelpSuccess();
		} else {
			boolean validationError = false;
			// Validate
			if (emailInput.getText().toString().length() == 0) {
				validationError = true;
				AuthLoginHelpFragment.this.showToast(R.string.auth_no_email_toast);
			}

			if (!validationError) {
				 // Loading starts before the task so the user sees progress while the request
				 // runs.
				 startLoading();
				final AuthRequest request = new AuthRequest();
				request.email = emailInput.getText().toString();
				// The third argument is null here, whereas the signup screen passes its
				// login-success listener in that position.
				new AuthRequestTask(getActivity(), authLoadingListener, null) {
					@Override
					protected AuthResponse send(AuthService authService) {
						return authService.resetPassword(request);
					}

					@Override
					protected void onSuccess(AuthResponse response) {
						// Set only in onSuccess; if the request fails, emailSent stays false and
						// the next click sends a new reset request.
						emailSent = true;
						instructionsText.setText(R.string.auth_login_help_email_sent);
						submitButton.setText(R.string.auth_login_help_login_again_button_label);
					}
				}.start();
			}
		}
	}
}
