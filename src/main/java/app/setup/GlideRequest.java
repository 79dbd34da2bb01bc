package app.setup;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;

import x2.l_2;

/**
 * Custom settings for a request
 *
 * @param <TranscodeType> The type of resource that will be delivered.
 */
public class GlideRequest<TranscodeType> extends j_2<TranscodeType> {

    /**
     * The constructor is package-private, so only code in app.setup, such as GlideRequests.i,
     * creates these. All four arguments are marked non-null.
     */
    GlideRequest(
            @NonNull com.bumptech.glide.c_2 glide,
            @NonNull k_2 requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override narrows the return type to GlideRequest by casting the superclass result. The
     * chain keeps this type without casts at the call site. A superclass result of another class
     * fails here with ClassCastException.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> c() {
        return (GlideRequest<TranscodeType>) super.c();
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(g3.a_2<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> j0(g3.e_2<TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.j0(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.f(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> h(@NonNull q2.j_2 strategy) {
        return (GlideRequest<TranscodeType>) super.h(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> k(@NonNull l_2 signature) {
        return (GlideRequest<TranscodeType>) super.k(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> l(int resourceId) {
        return (GlideRequest<TranscodeType>) super.l(resourceId);
    }

    /**
     * The model is marked nullable, so passing null is allowed at this level.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> w0(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.w0(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> x0(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.x0(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> P() {
        return (GlideRequest<TranscodeType>) super.P();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest<TranscodeType>) super.Q();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> R() {
        return (GlideRequest<TranscodeType>) super.R();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> a0(@NonNull n2.d_2<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.a0(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> U(int width, int height) {
        return (GlideRequest<TranscodeType>) super.U(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> V(int id) {
        return (GlideRequest<TranscodeType>) super.V(id);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> W(@NonNull com.bumptech.glide.g_2 priority) {
        return (GlideRequest<TranscodeType>) super.W(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> b0(@NonNull n2.c_2 key) {
        return (GlideRequest<TranscodeType>) super.b0(key);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> c0(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.c0(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d0(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.d0(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f0(@NonNull n2.h_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.f0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> A0(@NonNull com.bumptech.glide.l_2<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.A0(transitionOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> i0(boolean isLenient) {
        return (GlideRequest<TranscodeType>) super.i0(isLenient);
    }

}
