package com.wellaren.data;

/**
 * The result of an activity started for a result, posted through EventBus by the activity
 * that received it.
 */
public final class AuthResultEvent {
	public final int requestCode;
	public final int resultCode;

	public AuthResultEvent(int requestCode, int resultCode) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
	}
}
