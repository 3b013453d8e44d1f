/* Stand-in for Google Play services, over the device's accounts. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	/** The account's token for the scope, from AccountManager. Blocks: call it off the main thread. */
	public static String getToken(Context context, Account account, String scope)
			throws IOException, GoogleAuthException {
		String token;
		try {
			token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
		} catch (Exception e) {
			throw new GoogleAuthException(e.toString());
		}
		if (token == null) {
			throw new GoogleAuthException("No token for " + scope);
		}
		return token;
	}
}
