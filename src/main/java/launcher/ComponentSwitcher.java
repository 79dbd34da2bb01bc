/*
 * Changes which components of a package are enabled, through PackageManager, using settings
 * gathered in a Builder. A caller sets the package (the calling context's own by default), at most
 * one component to switch on and a list to switch off, then calls build and apply. apply makes one
 * setComponentEnabledSetting call per named component, the enable before any disable. Each call
 * passes DONT_KILL_APP, so the app's running process is not killed by the change.
 */
package launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables one component of a package and disables others, e.g. to swap the launcher entry.
 */
public class ComponentSwitcher {

    private final Context context;
    private final String packageName;
    private final String componentToEnable;
    private final List<String> componentsToDisable;

    private ComponentSwitcher(Builder builder) {
        this.context = builder.context;
        this.packageName = builder.packageName;
        this.componentToEnable = builder.componentToEnable;
        // The builder's list is stored as is, not copied, so changes the caller makes to that list
        // before apply show up in it.
        this.componentsToDisable = builder.componentsToDisable;
    }

    /**
     * The component to enable is switched on first, so the package is never left without it.
     */
    public void apply() {
        PackageManager pm = context.getPackageManager();

        // A null name skips enabling altogether; only the disable list is then applied.
        if (componentToEnable != null)
            pm.setComponentEnabledSetting(new ComponentName(packageName, componentToEnable),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Each name is paired with packageName into a ComponentName; an empty list leaves this
        // loop with nothing to do.
        for (String component : componentsToDisable)
            pm.setComponentEnabledSetting(new ComponentName(packageName, component),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static class Builder {
        private final Context context;
        private String packageName;
        private String componentToEnable;
        /**
         * Starts empty, so a switcher built without setComponentsToDisable disables nothing.
         */
        private List<String> componentsToDisable = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
            // Defaults to the calling app's own package; setPackageName replaces it.
            this.packageName = context.getPackageName();
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setComponentToEnable(String componentToEnable) {
            this.componentToEnable = componentToEnable;
            return this;
        }

        /**
         * Replaces the default list outright rather than adding to it.
         */
        public Builder setComponentsToDisable(List<String> componentsToDisable) {
            this.componentsToDisable = componentsToDisable;
            return this;
        }

        public ComponentSwitcher build() {
            return new ComponentSwitcher(this);
        }
    }
}
