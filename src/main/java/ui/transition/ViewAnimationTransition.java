/*
 * Starts a freshly built Animation on the holder's view after clearing any running one, and skips
 * a null view. It returns false so Glide still sets the resource on the view itself.
 */
package ui.transition;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class ViewAnimationTransition<R> implements ViewTransition<R>{
    interface AnimationFactory {
        Animation build(Context context);
    }

    private final AnimationFactory animationFactory;

    ViewAnimationTransition(AnimationFactory factory) {
        this.animationFactory = factory;
    }

    @Override
    public boolean transition(R model, ViewHolder adapter) {
        View view = adapter.getView();
        if (view != null) {
            view.clearAnimation();
            view.startAnimation(animationFactory.build(view.getContext()));
        }
        return false;
    }
}
