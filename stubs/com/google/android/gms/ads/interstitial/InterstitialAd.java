/*
 * STAND-IN for Google Mobile Ads (InterstitialAd): only named by the app, never loaded.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
