// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

final class ExperimentFlags {
    static final ConfigFlag<String> firstExperimentId = ConfigFlag.ofString("gad:experiment_id_1", "");
    static final ConfigFlag<String> secondExperimentId = ConfigFlag.ofString("gad:experiment_id_2", "");
    static final ConfigFlag<String> thirdExperimentId = ConfigFlag.ofString("gad:experiment_id_3", "");
    static final ConfigFlag<String> fourthExperimentId = ConfigFlag.ofString("gad:experiment_id_4", "");
    static final ConfigFlag<String> fifthExperimentId = ConfigFlag.ofString("gad:experiment_id_5", "");
    static final ConfigFlag<String> sixthExperimentId = ConfigFlag.ofString("gad:experiment_id_6", "");
    static final ConfigFlag<String> seventhExperimentId = ConfigFlag.ofString("gad:experiment_id_7", "");
    static final ConfigFlag<String> eighthExperimentId = ConfigFlag.ofString("gad:experiment_id_8", "");
    static final ConfigFlag<String> ninthExperimentId = ConfigFlag.ofString("gad:experiment_id_9", "");
    static final ConfigFlag<String> tenthExperimentId = ConfigFlag.ofString("gad:experiment_id_10", "");
    static final ConfigFlag<String> eleventhExperimentId = ConfigFlag.ofString("gad:experiment_id_11", "");
}
