package ui.transition;

import android.view.View;

import com.bumptech.glide.request.transition.Transition;

public interface ViewTransition<R> extends Transition<R> {
    interface ViewHolder {
        View getView();
    }

    /**
     * Both implementations shown return false and do nothing when getView() returns null.
     */
    boolean transition(R current, ViewHolder adapter);

    // Glide calls this form: the view adapter serves as the holder.
    @Override
    default boolean transition(R current, ViewAdapter adapter) {
        return transition(current, (ViewHolder) adapter::getView);
    }
}
