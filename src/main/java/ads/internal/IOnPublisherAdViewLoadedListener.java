/*
 * Declares a binder interface with no methods; PublisherAdViewLoadedListenerStub.asInterface
 * returns this type.
 */
package ads.internal;

import android.os.IInterface;

public interface IOnPublisherAdViewLoadedListener extends IInterface {}
