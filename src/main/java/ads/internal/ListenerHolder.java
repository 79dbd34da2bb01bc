/*
 * Implements MediationAdCallback by holding the IMediationListener given at construction in a
 * package-visible field.
 */
package ads.internal;

import mediation.MediationAdCallback;

final class ListenerHolder
implements MediationAdCallback {
    final IMediationListener listener;

    ListenerHolder(MediationAdapterHolder mediationAdapter, IMediationListener listener) {
        this.listener = listener;
    }
}
