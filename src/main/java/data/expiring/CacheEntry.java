/*
 * An immutable cache record pairing a payload with its expiry time, info and extras; the last two
 * constructor arguments are not stored.
 */
package data.expiring;

public class CacheEntry
        implements ExpiringItem {

    public final long expiresAt;
    public final Payload value;

    public final Info info;
    public final Extras extras;

    public CacheEntry(long expiresAt, Payload value, Info info, Extras extras, int reserved, int spare) {
        this.expiresAt = expiresAt;
        this.value = value;

        this.info = info;
        this.extras = extras;
    }

    @Override
    public Info getInfo() {
        return this.info;
    }

    @Override
    public Extras getExtras() {
        return this.extras;
    }

    public Payload getValue() {
        return this.value;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }

    /**
     * The comparison is strict, so an entry is still valid at the instant now equals expiresAt.
     */
    public boolean isExpired(long now) {
        return this.expiresAt < now;
    }
}
