/*
 * Drives AuthActivity through its screens under Robolectric against an auth server started before
 * each test. launch passes options as intent extras, and click idles the main looper so fragment
 * changes and toasts are visible at once. Replies from the background threads come back through
 * await, which polls until a condition holds. Server accounts are seeded by calling the app's own
 * AuthService directly, and device accounts through AccountManager. The last launched activity is
 * torn down after each test.
 */
package com.wellaren.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.funny.stories.kimo.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wellaren.auth.ui.AuthLoginFragment;
import com.wellaren.auth.ui.AuthLoginHelpFragment;
import com.wellaren.auth.ui.AuthSignupFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.auth.AuthRequest;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AuthServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
	/**
	 * GoogleAuthUtil.getToken looks tokens up with the scope as the token type, so the tests store
	 * Google tokens under this value.
	 */
	private static final String GOOGLE_SCOPE =
			"audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
	/**
	 * Its authManager holds the sessionToken that successful logins are checked against.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private ActivityController<AuthActivity> controller;
	private AuthActivity activity;

	@Before
	public void startServer() throws Exception {
		// Started before each test at the URL the app's RestAdapter points to, so authService
		// calls reach it.
		AuthServer.start(app.getString(R.string.auth_server_url));
	}

	@After
	public void destroy() {
		// Null when the test never launched an activity.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Options come in name and value pairs, e.g. launch("loginEnabled", false) puts false under
	 * PREFIX + "loginEnabled"; each value must be Serializable, and an odd count throws.
	 */
	private void launch(Object... options) {
		// Ends any activity from an earlier launch in the same test before starting a new one.
		destroy();
		Intent intent = new Intent(app, AuthActivity.class);
		for (int i = 0; i < options.length; i += 2) {
			intent.putExtra(AuthConfig.PREFIX + options[i], (java.io.Serializable) options[i + 1]);
		}
		// setup() runs the activity through create, start and resume, so the login screen is
		// attached and its views can be found.
		controller = Robolectric.buildActivity(AuthActivity.class, intent).setup();
		activity = controller.get();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void enter(String username, String password) {
		type(R.id.login_username_input, username);
		type(R.id.login_password_input, password);
	}

	private void click(int id) {
		view(id).performClick();
		// Runs the work this click posted to the main thread, such as fragment transactions and
		// toasts.
		idle();
	}

	private String toastOnClick(int id) {
		click(id);
		return ShadowToast.getTextOfLatestToast();
	}

	private void assertVisibility(int visibility, int... ids) {
		for (int id : ids) {
			assertEquals(visibility, view(id).getVisibility());
		}
	}

	private static void idle() {
		// Runs main-looper tasks only; results from BackgroundTask threads arrive later, which is
		// what await is for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for background tasks to hand their results to the main thread. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 polls 10 ms apart, about five seconds; each idles the main looper so a
		// posted onComplete can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails the test if the condition never held within the polls.
		assertTrue(done.getAsBoolean());
	}

	private Fragment shown() {
		// Each screen is added to or replaces the content container, so the fragment there is the
		// current screen.
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private void signUp(String accountName, String password, String email) {
		AuthRequest request = new AuthRequest();
		request.accountName = accountName;
		request.token = password;
		request.email = email;
		// Blocks on the test thread until the server answers; no provider is set.
		app.authManager.authService.signup(request);
	}

	private Account addAccount(String type, String tokenType, String token) {
		Account account = new Account("kim@example.com", type);
		// The token is stored under tokenType, where blockingGetAuthToken finds it for that
		// account.
		AccountManager.get(app).addAccountExplicitly(account, null, null);
		AccountManager.get(app).setAuthToken(account, tokenType, token);
		return account;
	}

	// The login screen and its options

	@Test
	public void launchShowsLogoLoginAndProviders() {
		launch();
		assertNotNull(((ImageView) view(R.id.app_logo)).getDrawable());
		assertVisibility(View.VISIBLE, R.id.auth_login, R.id.facebook_login, R.id.twitter_login, R.id.google_login);
	}

	@Test
	public void optionsFalseOrMissingHideTheirPartsAndSetTexts() {
		launch("loginEnabled", false, "twitterLoginEnabled", false);
		assertVisibility(View.GONE, R.id.auth_login, R.id.twitter_login);
		assertVisibility(View.VISIBLE, R.id.google_login);

		// A login screen built from an empty bundle hides these parts, so a missing option acts
		// like false for them.
		activity.onShowAuthFragment(AuthLoginFragment.newInstance(new Bundle()));
		idle();
		assertVisibility(View.GONE, R.id.auth_login, R.id.facebook_login, R.id.google_login);

		// emailAsUsername changes the hint, the input type and the empty-username message.
		launch("googleLoginButtonText", "G+", "emailAsUsername", true);
		assertEquals("G+", ((TextView) view(R.id.google_login)).getText().toString());
		EditText username = view(R.id.login_username_input);
		assertEquals("Email", username.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				username.getInputType());
		assertEquals("Please enter your email", toastOnClick(R.id.auth_login_button));
	}

	// Username and password

	@Test
	public void loginChecksUsernameThenPassword() {
		launch();
		assertEquals("Please enter a username", toastOnClick(R.id.auth_login_button));
		// An empty username is reported even with a password present, so the username is checked
		// first.
		enter("", "secret1");
		assertEquals("Please enter a username", toastOnClick(R.id.auth_login_button));
		enter("kim", "");
		assertEquals("Please enter a password", toastOnClick(R.id.auth_login_button));
	}

	@Test
	public void loginKeepsTheSessionAndClosesOrShowsTheRefusal() throws Exception {
		signUp("login-user", "secret1", null);
		launch();
		enter("login-user", "wrong");
		click(R.id.auth_login_button);
		// The server refuses the wrong password and AuthRequestTask toasts its raw status.
		await(() -> ShadowToast.showedToast("INVALID_CREDENTIALS"));
		type(R.id.login_password_input, "secret1");
		// No idle here, so the progress dialog is checked before the reply comes back.
		view(R.id.auth_login_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		await(activity::isFinishing);
		assertNotNull(app.authManager.sessionToken);
	}

	// Sign up

	@Test
	public void signupOpensPrefilledAndChecksInOrder() {
		launch();
		enter("kim", "abc");
		// The signup screen is prefilled from the login inputs through onSignup.
		click(R.id.auth_signup_button);
		assertTrue(shown() instanceof AuthSignupFragment);
		assertEquals("kim", ((EditText) view(R.id.signup_username_input)).getText().toString());
		// The carried-over "abc" has only 3 characters, and the length check comes before the
		// other fields are checked.
		assertEquals("Your password must be at least 6 characters long", toastOnClick(R.id.create_account));
		// Each row gives username, password, confirmation, email and name, then the toast expected
		// when Create account is clicked.
		String[][] steps = {
				{"", "abcdef", "", "", "", "Please enter a username"},
				{"kim", "", "", "", "", "Please enter a password"},
				{"kim", "abcdef", "", "", "", "Please re-enter your password"},
				{"kim", "abcdef", "abcdeg", "", "", "Your passwords do not match"},
				{"kim", "abcdef", "abcdef", "", "", "Please enter your email"},
				{"kim", "abcdef", "abcdef", "kim@example.com", "", "Please enter your name"}};
		int[] inputs = {R.id.signup_username_input, R.id.signup_password_input,
				R.id.signup_confirm_password_input, R.id.signup_email_input, R.id.signup_name_input};
		for (String[] step : steps) {
			for (int i = 0; i < inputs.length; i++) {
				type(inputs[i], step[i]);
			}
			assertEquals(step[5], toastOnClick(R.id.create_account));
		}
		EditText confirm = view(R.id.signup_confirm_password_input);
		// A mismatch focuses the confirmation field and selects all six characters of "abcdeg".
		type(R.id.signup_confirm_password_input, "abcdeg");
		click(R.id.create_account);
		assertTrue(confirm.hasFocus());
		assertEquals(6, confirm.getSelectionEnd() - confirm.getSelectionStart());
	}

	@Test
	public void signupCreatesAnAccountThatLogsIn() throws Exception {
		signUp("taken-user", "secret1", null);
		launch();
		enter("taken-user", "secret1");
		click(R.id.auth_signup_button);
		type(R.id.signup_confirm_password_input, "secret1");
		type(R.id.signup_email_input, "new@example.com");
		type(R.id.signup_name_input, "Kim");
		click(R.id.create_account);
		// The name was signed up before, so the server answers ACCOUNT_TAKEN; only the username is
		// changed for the retry.
		await(() -> ShadowToast.showedToast("ACCOUNT_TAKEN"));
		type(R.id.signup_username_input, "new-user");
		click(R.id.create_account);
		await(activity::isFinishing);
		assertNotNull(app.authManager.sessionToken);

		// A fresh launch shows that the new account logs in with the same password.
		launch();
		enter("new-user", "secret1");
		click(R.id.auth_login_button);
		await(activity::isFinishing);
	}

	// Password help

	@Test
	public void helpSendsTheResetEmailThenReturnsToLogin() throws Exception {
		signUp("help-user", "secret1", "help@example.com");
		launch();
		click(R.id.auth_login_help);
		assertTrue(shown() instanceof AuthLoginHelpFragment);
		// An empty email is rejected before any request is sent.
		assertEquals("Please enter your email", toastOnClick(R.id.login_help_submit));
		type(R.id.login_help_email_input, "nobody@example.com");
		click(R.id.login_help_submit);
		await(() -> ShadowToast.showedToast("UNKNOWN_EMAIL"));
		type(R.id.login_help_email_input, "help@example.com");
		// No idle, so the dialog is caught while the reset request is still running.
		view(R.id.login_help_submit).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TextView instructions = view(R.id.login_help_instructions);
		await(() -> instructions.getText().toString().startsWith("We sent you an email"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Back to log in", ((TextView) view(R.id.login_help_submit)).getText().toString());
		// The same button now leads back, and the login screen shows again.
		click(R.id.login_help_submit);
		assertTrue(shown() instanceof AuthLoginFragment);
	}

	// Google

	@Test
	public void googleLogsInWithTheDeviceAccountOrFails() throws Exception {
		Account account = addAccount("com.google", GOOGLE_SCOPE, "");
		launch();
		click(R.id.google_login);
		// The server refuses the first token; completeLogin toasts INVALID_TOKEN and then
		// "failed".
		await(() -> ShadowToast.showedToast("INVALID_TOKEN"));
		await(() -> ShadowToast.showedToast("failed"));

		AccountManager.get(app).setAuthToken(account, GOOGLE_SCOPE, "google-token");
		launch();
		click(R.id.google_login);
		await(activity::isFinishing);
		// completeLogin toasts the raw status on success too.
		assertTrue(ShadowToast.showedToast("SUCCESS"));
	}

	@Test
	public void googleWithoutAccountResolvesThenReconnects() throws Exception {
		launch();
		click(R.id.google_login);
		// With no Google account the connection fails, and the add-account resolution is sent with
		// request code 0.
		ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(0, resolution.requestCode);
		shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
		idle();
		// A canceled result leaves the last resolution request as it was, so no new one was sent.
		assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());

		click(R.id.google_login);
		addAccount("com.google", GOOGLE_SCOPE, "google-token");
		// After an account is added, RESULT_OK reaches the screen through the activity's EventBus
		// post, and the login completes.
		shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
		await(activity::isFinishing);
	}

	@Test
	public void googleReconnectsWhenTheResolutionCannotBeSentOrIsSuspended() throws Exception {
		launch();
		shadowOf(activity).setThrowIntentSenderException(true);
		view(R.id.google_login).performClick();
		// Runs only the first posted task, so the account is added before the retried connection
		// looks for one.
		shadowOf(Looper.getMainLooper()).runOneTask();
		addAccount("com.google", GOOGLE_SCOPE, "google-token");
		await(activity::isFinishing);

		launch();
		((AuthLoginFragment) shown()).onConnectionSuspended(1);
		idle();
		// googleApiClient is private to the screen, so it is read by reflection.
		assertTrue(((GoogleApiClient) ReflectionHelpers.getField(shown(), "googleApiClient")).isConnected());
	}

	// Facebook and Twitter

	@Test
	public void facebookAndTwitterLogInWithTheDeviceAccount() throws Exception {
		int[] buttons = {R.id.facebook_login, R.id.twitter_login};
		// Each account type is also its token type, matching how AuthLoginAccountFragment asks for
		// the token.
		String[] types = {"com.facebook.auth.login", "com.twitter.android.auth.login"};
		for (int i = 0; i < buttons.length; i++) {
			launch();
			click(buttons[i]);
			// Without an account the login shows "failed" and then pops back to the login screen.
			await(() -> ShadowToast.showedToast("failed"));
			await(() -> shown() instanceof AuthLoginFragment);

			addAccount(types[i], types[i], "token-" + i);
			launch();
			click(buttons[i]);
			await(activity::isFinishing);
		}
	}

	// Host checks

	@Test
	public void eachScreenNeedsItsListeners() {
		// Each screen is attached to a plain Activity that implements none of the listeners; the
		// messages are listed in the same order as the screens.
		Fragment[] screens = {AuthLoginFragment.newInstance(new Bundle()),
				AuthSignupFragment.newInstance(new Bundle(), "", ""), AuthLoginHelpFragment.newInstance(new Bundle())};
		String[] messages = {"Activity must implemement AuthLoginFragmentListener",
				"Activity must implemement AuthOnLoginSuccessListener",
				"Activity must implemement AuthOnLoadingListener"};
		for (int i = 0; i < screens.length; i++) {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			try {
				// commitNow attaches at once, so the screen's exception is thrown inside this try.
				host.getFragmentManager().beginTransaction().add(screens[i], null).commitNow();
				// Reached only if the attach did not throw.
				throw new AssertionError("attached");
			} catch (IllegalArgumentException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}
}
