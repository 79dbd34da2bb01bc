// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package com.google.android.gms.internal.ads;

public final class zzbry {
    public final int versionCode;
    public final int first;
    public final String text;
    public final int second;

    public zzbry(int versionCode, int first, String text, int second) {
        this.versionCode = versionCode;
        this.first = first;
        this.text = text;
        this.second = second;
    }
}
