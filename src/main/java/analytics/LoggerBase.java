/*
 * Declares an abstract subclass of the mobile ads interstitial ad type, with no members of its
 * own.
 */
package analytics;

public abstract class LoggerBase extends com.google.android.gms.ads.interstitial.InterstitialAd {

}
