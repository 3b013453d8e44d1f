/* Stand-in for Google Play services, over the device's accounts. */
package com.google.android.gms.common.api;

public final class Api {
}
