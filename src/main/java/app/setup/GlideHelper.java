/*
 * Static shortcuts that return Glide's request manager for a fragment or activity, cast to
 * GlideRequests.
 */
package app.setup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class GlideHelper {

    public static GlideRequests withFragment(Fragment fragment) {
        // The cast fails if Glide returns another RequestManager type.
        return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
    }

    public static GlideRequests withActivity(FragmentActivity activity) {
        return (GlideRequests) com.bumptech.glide.Glide.with(activity);
    }
}
