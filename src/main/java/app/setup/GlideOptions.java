package app.setup;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import q2.j_2;

import x2.l_2;

/**
 * Request options whose chained calls all return this type, so that
 * {@link GlideRequests} can use them without further casts.
 */
public final class GlideOptions extends g3.f_2 {

    /**
     * Every override here only narrows the return type by casting the superclass result. Behavior
     * stays the superclass's. A call that hands back an object that is not a GlideOptions fails
     * with ClassCastException.
     */
    @Override
    public GlideOptions a(g3.a_2<?> requestOptions) {
        // GlideRequests.w calls this on a fresh GlideOptions so that options of any other type end
        // up held as GlideOptions.
        return (GlideOptions) super.a(requestOptions);
    }

    @Override
    @NonNull
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    @NonNull
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    @NonNull
    public GlideOptions f(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.f(resourceClass);
    }

    @NonNull
    @Override
    public GlideOptions h(@NonNull j_2 strategy) {
        return (GlideOptions) super.h(strategy);
    }

    @NonNull
    @Override
    public GlideOptions k(@NonNull l_2 signature) {
        return (GlideOptions) super.k(signature);
    }

    @NonNull
    @Override
    public GlideOptions l(@DrawableRes int resourceId) {
        return (GlideOptions) super.l(resourceId);
    }

    @CheckResult
    @Override
    public GlideOptions O() {
        return (GlideOptions) super.O();
    }

    @CheckResult
    @Override
    public GlideOptions P() {
        return (GlideOptions) super.P();
    }

    @CheckResult
    @Override
    public GlideOptions Q() {
        return (GlideOptions) super.Q();
    }

    @CheckResult
    @Override
    public GlideOptions R() {
        return (GlideOptions) super.R();
    }

    @NonNull
    @Override
    public <T> GlideOptions a0(@NonNull n2.d_2<T> option, T value) {
        return (GlideOptions) super.a0(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions U(int width, int height) {
        return (GlideOptions) super.U(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions V(@DrawableRes int id) {
        return (GlideOptions) super.V(id);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions W(@NonNull com.bumptech.glide.g_2 priority) {
        return (GlideOptions) super.W(priority);
    }

    @NonNull
    @Override
    public GlideOptions b0(@NonNull n2.c_2 key) {
        return (GlideOptions) super.b0(key);
    }

    /**
     * Takes any float. The superclass decides which values it accepts.
     */
    @NonNull
    @Override
    public GlideOptions c0(float sizeMultiplier) {
        return (GlideOptions) super.c0(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideOptions d0(boolean skipMemoryCache) {
        return (GlideOptions) super.d0(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideOptions f0(@NonNull n2.h_2<Bitmap> transformation) {
        return (GlideOptions) super.f0(transformation);
    }

    @NonNull
    @Override
    public GlideOptions i0(boolean isLenient) {
        return (GlideOptions) super.i0(isLenient);
    }
}
