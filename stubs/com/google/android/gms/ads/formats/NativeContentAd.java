/*
 * Stand-in for the ads SDK's native content ad type (play-services-ads is not served here). The
 * screens only name it in a callback that nothing calls, so it is a type alone.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
}
