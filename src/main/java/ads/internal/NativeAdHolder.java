/*
 * Implements NativeAdSource by exposing an INativeAd delegate through a getter.
 */
package ads.internal;

import adcore.NativeAdSource;

public final class NativeAdHolder implements NativeAdSource {

    private INativeAd delegate;

    public final INativeAd getDelegate() {
        return delegate;
    }
}
