// Stand-in for the expiring-item types of the library that CacheEntry comes from (that library is not served).
package data.expiring;

public interface ExpiringItem {
    interface Payload {
    }

    interface Info {
    }

    interface Extras {
    }

    Info getInfo();

    Extras getExtras();
}
