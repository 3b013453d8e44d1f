/* Stand-in for Google Play services, over the device's accounts. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

	public static final class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}

	public static final class PeopleApi {
		/** The connected account as a Person, or null when not connected. */
		public static Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(client.getAccountName()) : null;
		}

		/** The people visible to the connected account: the account itself. */
		public static PendingResult loadVisible(GoogleApiClient client, String pageToken) {
			return new PendingResult(getCurrentPerson(client));
		}
	}
}
