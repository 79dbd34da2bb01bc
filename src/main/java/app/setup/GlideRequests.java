package app.setup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.k_2;

/**
 * Narrows the request builders to GlideRequest and keeps every applied option a GlideOptions.
 */
public class GlideRequests extends k_2 {

    public GlideRequests(
            @NonNull com.bumptech.glide.c_2 glide,
            @NonNull d3.e_2 lifecycle,
            @NonNull d3.h_2 requestTracker,
            @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> i(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<>(k, this, resourceClass, l);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> j() {
        return (GlideRequest<Bitmap>) super.j();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> k() {
        return (GlideRequest<Drawable>) super.k();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> q(@Nullable String string) {
        return (GlideRequest<Drawable>) super.q(string);
    }

    /**
     * This is the only way options reach super.w. Anything that is not GlideOptions is wrapped
     * first, so the stored options are always GlideOptions.
     */
    @Override
    protected void w(@NonNull g3.f_2 options) {
        if (options instanceof GlideOptions) {
            super.w(options);
        } else {
            super.w(new GlideOptions().a(options));
        }

    }
}
