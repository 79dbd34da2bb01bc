/*
 * Narrows every chained RequestBuilder call to GlideRequest, so a request obtained from
 * GlideRequests keeps this type to the end of a chain. Each override calls the parent and casts
 * the returned builder; the cast holds as long as the parent returns this same object or a copy of
 * its class. Instances are created through GlideRequests.as, which supplies the manager and
 * context that the parent keeps for starting the load.
 */
package app.setup;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Custom settings for a request
 *
 * @param <TranscodeType> The type of resource that will be delivered.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * The constructor is package-private, so only code in app.setup, such as GlideRequests.as,
     * creates these. All four arguments are marked non-null.
     */
    GlideRequest(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        // Passes all four values unchanged to RequestBuilder; transcodeClass decides the type
        // delivered to targets and listeners.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        // Unlike optionalCenterCrop, this crop is required, so a resource type with no matching
        // transformation makes the load fail.
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's own; values set in the argument win where
        // both set the same field.
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        // Adds to the listeners already registered rather than replacing them, unlike the parent's
        // listener method.
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // Gives an independent builder, so one configured request can serve as a base for several
        // loads without the branches sharing later changes.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // The model may be null; the parent then reports a load failure showing the error or
        // fallback drawable instead of throwing.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        // Kept separate so callers passing a String get GlideRequest back from the matching parent
        // overload.
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Fixes the decoded size in pixels instead of waiting for the target's measured size.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(int id) {
        // Shown while the load runs, and on failure too when no error drawable is set.
        return (GlideRequest<TranscodeType>) super.placeholder(id);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key key) {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // True bypasses only the memory cache; disk caching is controlled separately by
        // diskCacheStrategy.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The transition must accept TranscodeType or a supertype, so a Drawable transition can't
        // be paired with a Bitmap request.
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        // Lets source fetching run on an unbounded thread pool instead of the default limited one.
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

}
