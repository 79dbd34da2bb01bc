/*
 * Narrows the return type of chained RequestOptions setters to GlideOptions. Each override calls
 * the parent method and casts its result, which holds only while the parent returns an object
 * whose runtime class is GlideOptions. GlideRequests converts any options it is given into this
 * type before storing them.
 */
package app.setup;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls all return this type, so that
 * {@link GlideRequests} can use them without further casts.
 */
public final class GlideOptions extends RequestOptions {

    @Override
    public GlideOptions apply(BaseRequestOptions<?> requestOptions) {
        // GlideRequests.setRequestOptions calls this on a fresh GlideOptions so that options of any other type end
        // up held as GlideOptions.
        return (GlideOptions) super.apply(requestOptions);
    }

    /**
     * Once set, a change to locked options is made on a copy instead of throwing, so the cast must
     * also hold for that copy.
     */
    @Override
    @NonNull
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    @NonNull
    public GlideOptions clone() {
        // The cast depends on the parent's copy keeping the runtime class GlideOptions.
        return (GlideOptions) super.clone();
    }

    @Override
    @NonNull
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    public GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @Override
    public GlideOptions lock() {
        // After locking, setters throw unless autoClone was called first.
        return (GlideOptions) super.lock();
    }

    @CheckResult
    @Override
    public GlideOptions optionalCenterCrop() {
        // Optional variants apply the crop only to resource types that have a matching
        // transformation, instead of failing on the others.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @CheckResult
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    public <T> GlideOptions set(@NonNull Option<T> option, T value) {
        // The value type T is tied to the option's type, so mismatched pairs fail at compile time.
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions override(int width, int height) {
        // Width and height are in pixels and make the load use this size instead of the target's.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions placeholder(@DrawableRes int id) {
        return (GlideOptions) super.placeholder(id);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @Override
    public GlideOptions signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it forces a fresh load of the same
        // model.
        return (GlideOptions) super.signature(key);
    }

    @NonNull
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // Scales the target size, and Glide rejects values outside 0 to 1; for example, 0.5 on a
        // 200 by 100 target loads 100 by 50.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }
}
