/*
 * Collects experiment ID strings from a fixed series of config flags into a new list on each call.
 * The dynamite-module experiment flag comes first, then the ExperimentFlags values in the listed
 * order, with the eleventh placed right after the fifth. Null or empty values are dropped, so the
 * result can hold anywhere from zero to twelve entries.
 */
package ads.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ExperimentIds {

    static List<String> getExperimentIds() {
        ArrayList<String> experimentIdList = new ArrayList<>();
        // This flag is built here on every call from its key, rather than read from
        // ExperimentFlags like the rest.
        addIfNotEmpty(experimentIdList, ConfigFlag.ofString("gad:dynamite_module:experiment_id", ""));
        addIfNotEmpty(experimentIdList, ExperimentFlags.firstExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.secondExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.thirdExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.fourthExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.fifthExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.eleventhExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.sixthExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.seventhExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.eighthExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.ninthExperimentId);
        addIfNotEmpty(experimentIdList, ExperimentFlags.tenthExperimentId);
        return experimentIdList;
    }

    /**
     * TextUtils.isEmpty treats null and zero-length strings alike, so neither is added; a
     * whitespace-only value is still added.
     */
    private static void addIfNotEmpty(List<String> list, ConfigFlag<String> flag) {
        String value = flag.get();
        if (!TextUtils.isEmpty(value)) {
            list.add(value);
        }
    }
}
