// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package com.google.android.gms.internal.ads;

public final class zzbdv {
}
