package ads.internal;

import android.content.Context;

final class ContextInitTask
implements InitTask {
    private final Context appContext;

    ContextInitTask(Context context) {
        this.appContext = context;
    }

    /**
     * The work is the flag store setup for the stored context. The return value is always null.
     */
    @Override
    public final Object initializeAds() {
        // Reading the flag makes sure its holder class is initialized first.
        Flag<String> flag = AdsFlags.initFlag;
        FlagStore.getInstance().initialize(this.appContext);
        return null;
    }
}
