/* Stand-in for Google Play services, over the device's accounts. */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.api.Result;

/** A device account as a person: it has a name, and no image or profile URL. */
public final class Person implements Result {
	private final String displayName;

	public Person(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getImage() {
		return null;
	}

	public String getUrl() {
		return null;
	}
}
