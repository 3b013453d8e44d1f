package com.wellaren.auth.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.AuthResultEvent;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;
import com.wellaren.task.BackgroundTask;
import com.funny.stories.kimo.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Login screen with username, password, simple login button, and links for
 * signing up, resetting your password and using Facebook, Twitter or Google
 * for authentication.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	/**
	 * The hosting activity must implement this interface, or onAttach throws.
	 */
	public interface AuthLoginFragmentListener {
		/** Called when the user has indicated they wish to signup for a new account. */
		public void onSignup();

		/**
		 * Called when the use has filled in both a username and a password and
		 * wants to login.
		 */
		public void onLogin(String username, String password);
	}

	EditText usernameInput;
	EditText passwordInput;
	private TextView loginHelpButton;
	private Button loginButton;
	private Button signupButton;

	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;

	AuthLoginFragmentListener loginListener;
	private AuthLoginSuccessListener loginSuccessListener;

	private ApplicationContext context;
	private View loginContainer;
	AuthConfig authConfig;

	// Logins
	GoogleApiClient googleApiClient;
	/**
	 * Set when the Google button is clicked. Cleared when the login task starts or the resolution
	 * result is not RESULT_OK.
	 */
	boolean googleLoginClicked;
	/**
	 * True while a resolution intent is in flight. It is cleared when sending that intent fails or
	 * when onEventMainThread receives its result.
	 */
	private boolean resolvingError;

	/**
	 * The bundle becomes the arguments that onCreateView reads through AuthConfig.fromBundle.
	 */
	public static AuthLoginFragment newInstance(Bundle configOptions) {
		AuthLoginFragment fragment = new AuthLoginFragment();
		fragment.setArguments(configOptions);
		return fragment;
	}

	public AuthLoginFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be an ApplicationContext, because the login task reads
		// authManager from it.
		this.context = (ApplicationContext) getActivity()
				.getApplicationContext();
		// The client is built here but not connected. Connecting starts only from the Google
		// button.
		this.googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The guard avoids a second registration of this instance. onDestroy unregisters it under
		// the same check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Get any configuration info that was passed to this Fragment
		authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
		// Auto login and auto signup are forced off on this screen, whatever the bundle says.
		authConfig.setAutoLoginEnabled(false);
		authConfig.setAutoSignupEnabled(false);

		View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);

		ImageView imageView = (ImageView) v.findViewById(R.id.app_logo);
		this.loginContainer = v.findViewById(R.id.auth_login);
		usernameInput = (EditText) v
				.findViewById(R.id.login_username_input);
		passwordInput = (EditText) v
				.findViewById(R.id.login_password_input);
		loginHelpButton = (Button) v
				.findViewById(R.id.auth_login_help);
		loginButton = (Button) v
				.findViewById(R.id.auth_login_button);
		signupButton = (Button) v
				.findViewById(R.id.auth_signup_button);
		facebookButton = (Button) v
				.findViewById(R.id.facebook_login);
		twitterButton = (Button) v
				.findViewById(R.id.twitter_login);
		googleButton = (Button) v.findViewById(R.id.google_login);

		if (imageView != null && authConfig.appLogo != null) {
			imageView.setImageResource(authConfig.appLogo);
		}

		// login container and the showLogin config option
		boolean showLogin = authConfig.loginEnabled != null
				&& authConfig.loginEnabled;
		// loginEnabled is a Boolean, and null counts as disabled. The same holds for each provider
		// flag below.
		if (showLogin) {

			// Disable username/password login if the views are missing from
			// the custom layout
			boolean disableUsernamePasswordLogin = false;
			// Any one missing view disables the whole username/password section, because the
			// handlers below dereference all five views.
			if (usernameInput == null) {
				disableUsernamePasswordLogin = true;
				String error = getString(R.string.auth_login_warning_layout_missing_username_field);
			}
			if (passwordInput == null) {
				disableUsernamePasswordLogin = true;
				String error = getString(R.string.auth_login_warning_layout_missing_password_field);
			}
			if (loginButton == null) {
				disableUsernamePasswordLogin = true;
				String error = getString(R.string.auth_login_warning_layout_missing_login_button);
			}
			if (signupButton == null) {
				disableUsernamePasswordLogin = true;
				String error = getString(R.string.auth_login_warning_layout_missing_signup_button);
			}
			if (loginHelpButton == null) {
				disableUsernamePasswordLogin = true;
				String error = getString(R.string.auth_login_warning_layout_missing_login_help_button);
			}
			if (disableUsernamePasswordLogin) {
				String error = getString(R.string.auth_login_warning_disabled_username_password_login);
			}

			showLogin = !disableUsernamePasswordLogin;
		}
		if (showLogin) {
			loginContainer.setVisibility(View.VISIBLE);

			if (authConfig.isEmailAsUsername()) {
				// The only thing on this screen that changes when using email
				// is the username input's hint text
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (this.authConfig.loginButtonText != null) {
				loginButton.setText(this.authConfig.loginButtonText);
			}
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Checks the username before the password, so at most one toast shows per
					// click. An empty username gets the email toast when email is used as the
					// username.
					if (username.length() == 0) {
						if (authConfig.isEmailAsUsername()) {
							AuthLoginFragment.this
									.showToast(R.string.auth_no_email_toast);
						} else {
							AuthLoginFragment.this
									.showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						AuthLoginFragment.this
								.showToast(R.string.auth_no_password_toast);
					} else {
						loginListener.onLogin(username, password);
					}
				}
			});

			if (this.authConfig.signupButtonText != null) {
				signupButton.setText(this.authConfig.signupButtonText);
			}
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AuthLoginFragment.this.loginListener.onSignup();
				}
			});

			if (this.authConfig.loginHelpText != null) {
				loginHelpButton.setText(this.authConfig.loginHelpText);
			}
			loginHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The help screen receives the same arguments bundle, so it builds the same
					// AuthConfig.
					Bundle args = AuthLoginFragment.this.getArguments();
					AuthLoginFragment.this.authLoadingListener
							.onShowAuthFragment(AuthLoginHelpFragment
									.newInstance(args));
				}
			});
		}

		// facebook login and the showFacebookLogin config option
		boolean showFacebookLogin = authConfig.facebookLoginEnabled != null
				&& authConfig.facebookLoginEnabled;
		// A provider button is made visible only when its flag is true and the layout contains it.
		// Twitter and Google follow the same rule.
		if (showFacebookLogin) {
			if (facebookButton == null) {
				showFacebookLogin = false;
				String error = getString(R.string.auth_login_warning_disabled_facebook_login);
			}
		}
		if (showFacebookLogin) {
			facebookButton.setVisibility(View.VISIBLE);
			if (this.authConfig.facebookLoginButtonText != null) {
				facebookButton.setText(this.authConfig.facebookLoginButtonText);
			}
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AuthLoginFragment.this.authLoadingListener
							.onShowAuthFragment(new AuthLoginFacebookFragment());
				}
			});
		}

		// twitter login and the showTwitterLogin config option
		boolean showTwitterLogin = authConfig.twitterLoginEnabled != null
				&& authConfig.twitterLoginEnabled;
		if (showTwitterLogin) {
			if (twitterButton == null) {
				showTwitterLogin = false;
				String error = getString(R.string.auth_login_warning_disabled_twitter_login);
			}
		}
		if (showTwitterLogin) {
			twitterButton.setVisibility(View.VISIBLE);
			if (this.authConfig.twitterLoginButtonText != null) {
				twitterButton.setText(this.authConfig.twitterLoginButtonText);
			}
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AuthLoginFragment.this.authLoadingListener
							.onShowAuthFragment(new AuthLoginTwitterFragment());
				}
			});
		}

		// google+ login and showGoogleLogin config option
		boolean showGoogleLogin = authConfig.googleLoginEnabled != null
				&& authConfig.googleLoginEnabled;
		if (showGoogleLogin) {
			if (googleButton == null) {
				showGoogleLogin = false;
				String error = getString(R.string.auth_login_warning_disabled_google_login);
			}
		}
		if (showGoogleLogin) {
			googleButton.setVisibility(View.VISIBLE);
			if (this.authConfig.googleLoginButtonText != null) {
				googleButton.setText(this.authConfig.googleLoginButtonText);
			}
			googleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the client is already connected, this click starts nothing, because the
					// login task is started only from onConnected.
					googleLoginClicked = true;

					if (!googleApiClient.isConnected()) {
						googleApiClient.connect();
					}
				}
			});

		}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Each cast happens only after its instanceof check. The first interface the activity
		// lacks throws.
		if (!(activity instanceof AuthLoginFragmentListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginFragmentListener");
		}
		this.loginListener = (AuthLoginFragmentListener) activity;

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

	// In order to get account information, we need to do
	// Plus.PeopleApi.loadVisible() and then send the call back, to get the
	// PersonBuffer.
	@Override
	public void onConnected(Bundle connectionHint) {
		// The loadVisible result goes to onResult. A login task starts once per Google button
		// click, so a reconnect after suspension does not log in again.
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(
				this);
		if (googleLoginClicked) {
			googleLoginClicked = false;
			// Fetch an ID token and log in to the server in the background
			new GoogleLoginTask().start();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is retried at once.
		googleApiClient.connect();
	}

	// If connection to Google+ results in a failure, handle it by first
	// checking if we can resolve it, and then if we have no errors at the end,
	// attempt to connect again.
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only one resolution runs at a time. A failure that arrives while resolvingError is true
		// is ignored. A failure with no resolution returns and leaves the client disconnected,
		// with no message to the user.
		if (!resolvingError) {
			// check if the error was resolvable
			if (connectionResult.hasResolution()) {
				try {
					// resolve the error and onActivityResult will be called
					// after this.
					resolvingError = true;
					// Request code 0 has to match the requestCode that onEventMainThread checks.
					// Otherwise the resolution result is never acted on and resolvingError stays
					// true.
					getActivity().startIntentSenderForResult(
							connectionResult.getResolution().getIntentSender(),
							0, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					// reatempt in the case that the intent was not able to be
					// retrieved.
					resolvingError = false;
					googleApiClient.connect();
					return;
				}
			}
			// else, the error can't be resolved, so leave
			else {
				return;
			}

		}
	}

	@Override
	public void onResult(Result result) {
	}

	// Gets a Google ID token in the background and logs in to the server
	// with it.
	private final class GoogleLoginTask extends BackgroundTask {
		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
		/**
		 * This is set only when the server login call returns. It stays null if the token fetch or
		 * the login throws, and completeLogin then ends in its catch and shows "failed".
		 */
		private AuthResponse response;

		@Override
		protected void onComplete(Object result) {
			completeLogin(response);
		}

		@Override
		protected Object runInBackground() {
			// The returned token is not read by onComplete, which works from the response field
			// instead.
			return requestToken();
		}

		/**
		 * Runs on the background thread, because GoogleAuthUtil.getToken blocks. Returns null when
		 * there is no current person, an empty string when getToken throws, and the token
		 * otherwise.
		 */
		private String requestToken() {
			String token = null ;
			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(googleApiClient);
			if (currentPerson == null) {
				token = null;
			} else {
				String name = currentPerson.getDisplayName();
				currentPerson.getImage();
				currentPerson.getUrl();
				// email and accountName both come from getAccountName, so they hold the same
				// value.
				String email = Plus.AccountApi.getAccountName(googleApiClient);
				String accountName = Plus.AccountApi
						.getAccountName(googleApiClient);
				Account account = new Account(accountName, "com.google");
				// The ID token is requested for the server's client id as its audience, e.g.
				// "audience:server:client_id:" followed by serverClientId.
				String scopes = "audience:server:client_id:" + serverClientId;

				token = "";
				try {
					token = GoogleAuthUtil.getToken(getActivity(), account,
							scopes);
					AuthRequest auth = new AuthRequest();
					auth.appKey = UUID.fromString("00000000-0000-0000-0000-000000000000");
					auth.provider = "GOOGLE";
					auth.token = token;
					auth.name = name;
					auth.accountName = email;
					auth.clientId = clientId;
					response = context.authManager.authService.login(auth);
				} catch (IOException e) {
					Log.e("Sampleapp", "Error retrieving ID token.", e);
				} catch (GoogleAuthException e) {
					Log.e("Sampleapp", "Error retrieving ID token.", e);
				} catch (Exception e) {
					Log.e("Sampleapp", "Error retrieving ID token.", e);
				}
			}
			return token;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, mirroring the guarded registration in onCreate.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		googleApiClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Handles the result of the resolution started in onConnectionFailed, matched by request code
	 * 0. Any result other than RESULT_OK clears googleLoginClicked. For every result,
	 * resolvingError is cleared; the client reconnects only while googleLoginClicked is set and it
	 * is not connected.
	 */
	public void onEventMainThread(AuthResultEvent event) {
		if (event.requestCode == 0) {
			if (event.resultCode != Activity.RESULT_OK) {
				googleLoginClicked = false;
			}
			resolvingError = false;
			if (googleLoginClicked && !googleApiClient.isConnected()) {
				googleApiClient.reconnect();
			}
		}
	}
}
