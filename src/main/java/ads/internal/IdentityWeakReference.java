/*
 * Weakly holds a Throwable but compares by referent identity rather than by Throwable.equals. Two
 * such references are equal when they point to the same exception object, and the hash code does
 * not depend on the referent staying alive.
 */
package ads.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;

final class IdentityWeakReference
extends WeakReference<Throwable> {
    /**
     * Computed once at construction, so hashCode stays the same after the referent is cleared.
     */
    private final int identityHash;

    public IdentityWeakReference(Throwable object, ReferenceQueue<Throwable> referenceQueue) {
        super(object, referenceQueue);
        Objects.requireNonNull(object, "The referent cannot be null");
        this.identityHash = System.identityHashCode(object);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null || object.getClass() != IdentityWeakReference.class) {
            return false;
        }
        if (this == object) {
            return true;
        }
        IdentityWeakReference identityWeakReference = (IdentityWeakReference)object;
        // Once both referents are cleared, get() returns null for each, so two cleared references
        // with the same stored hash compare equal.
        if (this.identityHash == identityWeakReference.identityHash && this.get() == identityWeakReference.get()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
