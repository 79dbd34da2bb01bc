/*
 * Provides one shared no-op transition and a factory that always returns it. The generic getters
 * cast that single wildcard instance to whatever type the caller asks for. This works because
 * neither object stores or uses a value of R.
 */
package ui.transition;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.TransitionFactory;

public class NoTransition<R> implements ViewTransition<R> {
    private static final TransitionFactory<?> noTransitionFactory = new NoTransitionFactory<>();
    static final NoTransition<?> instance = new NoTransition<>();

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {

        @Override
        public ViewTransition<R> build(DataSource dataSource, boolean isFirstResource) {
            return getNoTransition();
        }
    }

    @SuppressWarnings("unchecked")
    public static <R> ViewTransition<R> getNoTransition() {
        return (ViewTransition<R>) NoTransition.instance;
    }

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getNoTransitionFactory() {
        return (TransitionFactory<R>) noTransitionFactory;
    }

    @Override
    public boolean transition(R current, ViewHolder adapter) {
        // Returning false tells Glide the resource was not set, so Glide puts it on the view
        // itself with no animation.
        return false;
    }
}
