/*
 * Stand-in for the ads SDK's AdRequest (play-services-ads is not served here): a request that
 * carries nothing, since the stand-in ads need no network.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
