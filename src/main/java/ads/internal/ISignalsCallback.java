/*
 * Declares a binder interface with no methods, implemented by SignalsCallbackProxy.
 */
package ads.internal;

import android.os.IInterface;

public interface ISignalsCallback
extends IInterface {
}
