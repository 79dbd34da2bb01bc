/*
 * Glide transition factory that animates only the first resource of a request, and only when it
 * did not come from the memory cache; every other case gets the shared no-op transition. One
 * ViewAnimationTransition is created lazily and reused. The int constructor wraps an animation
 * resource id so that each run loads a new Animation.
 */
package ui.transition;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.TransitionFactory;

public class AnimationTransitionFactory<R> implements TransitionFactory<R> {
    private final ViewAnimationTransition.AnimationFactory animationFactory;

    private ViewTransition<R> transition;

    public AnimationTransitionFactory(int animationId) {
        this(new ResourceAnimationFactory(animationId));
    }

    @Override
    public ViewTransition<R> build(
            DataSource dataSource, boolean isFirstResource) {
        // For example, a first resource from DataSource.REMOTE animates, while a memory-cache hit
        // or a later resource in the same request does not.
        if (dataSource != DataSource.MEMORY_CACHE && isFirstResource) {
            if (transition == null) {
                transition = new ViewAnimationTransition<R>(animationFactory);
            }
            return transition;
        } else {
            return NoTransition.getNoTransition();
        }
    }

    /**
     * @param factory The factory to use to generate new animation objects.
     */
    AnimationTransitionFactory(ViewAnimationTransition.AnimationFactory factory) {
        this.animationFactory = factory;
    }

    private static class ResourceAnimationFactory
            implements ViewAnimationTransition.AnimationFactory {
        private final int animationId;

        ResourceAnimationFactory(int animationId) {
            this.animationId = animationId;
        }

        @Override
        public Animation build(Context context) {
            // Inflates a new Animation on every call, so each run starts from a fresh object.
            return AnimationUtils.loadAnimation(context, animationId);
        }
    }
}
