// Stand-in for Play services ads' AdError (com.google.android.gms:play-services-ads, not served).
package adcore;

import com.google.android.gms.internal.ads.zzbdd;

/**
 * Unlike the library's AdError, this class carries no cause and has no getCause().
 */
public class AdFailure {
    private final int code;
    private final String message;
    private final String domain;

    public AdFailure(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    public zzbdd toErrorParcel() {
        return new zzbdd(code, message, domain, null, null);
    }
}
