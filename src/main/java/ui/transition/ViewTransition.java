package ui.transition;

import android.view.View;

public interface ViewTransition<R> {
    interface ViewHolder {
        View getView();
    }

    /**
     * Both implementations shown return false and do nothing when getView() returns null.
     */
    boolean transition(R current, ViewHolder adapter);
}
