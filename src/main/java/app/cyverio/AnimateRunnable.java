/*
 * Runs after the rate card has faded out. It sets the card GONE, then slides the content holder up
 * from its card margin using HomeFragment.createSlideAnimation.
 */
package app.cyverio;

import android.view.View;
import android.widget.FrameLayout;

class AnimateRunnable implements Runnable {
    final FadeOutRunnable fadeOut;

    AnimateRunnable(FadeOutRunnable fadeOut) {
        this.fadeOut = fadeOut;
    }

    @Override
    public void run() {
        fadeOut.listener.cardView.setVisibility(View.GONE);
        FrameLayout frameLayout = fadeOut.listener.contentLayout;
        frameLayout.startAnimation(fadeOut.listener.homeFragment.createSlideAnimation(frameLayout));
    }
}
