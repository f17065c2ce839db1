/*
 * Stand-in for the Google Mobile Ads request (see AdView in this folder): built and handed to
 * AdView.loadAd, carrying nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            // Empty, unlike the real request's targeting.
            return new AdRequest();
        }
    }
}
