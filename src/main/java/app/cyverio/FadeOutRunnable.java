/*
 * Fades the rate card to fully transparent over 350 ms, then hands off to AnimateRunnable to hide
 * the card and slide the content up.
 */
package app.cyverio;

class FadeOutRunnable implements Runnable {
    final RateClickListener listener;

    FadeOutRunnable(RateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.cardView.animate().alpha(0.0f).setDuration(350).withEndAction(new AnimateRunnable(this));
    }
}
