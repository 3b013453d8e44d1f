/* Stand-in for Google Play services, over the device's accounts. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connects to the device's first Google account. Without one, the connection fails with the
 * system's add-account screen as its resolution.
 */
public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	/** The connected account; null while not connected. */
	volatile Account account;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	/** Connects on the main thread, then calls onConnected or onConnectionFailed there. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
				if (accounts.length > 0) {
					account = accounts[0];
					callbacks.onConnected(null);
				} else {
					Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
							.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
					failedListener.onConnectionFailed(new ConnectionResult(PendingIntent
							.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
				}
			}
		});
	}

	public void reconnect() {
		account = null;
		connect();
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The connected account's name. */
	public String getAccountName() {
		return account.name;
	}
}
