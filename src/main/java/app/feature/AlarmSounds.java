/*
 * Builds the selectable sound lists. Recordings are the .mp3 files under CrookCatcher/rec. Alarm
 * sounds are the bundled assets/sounds entries followed by user-added sounds saved as URI strings
 * in preferences. Each SoundItem carries a path or URI, a display name, a running track index and
 * a kind. A null return means the list cannot be built yet.
 */
package app.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlarmSounds {

    public static List<SoundItem> getRecordingSounds(Context context) {
        List<SoundItem> soundItems = new ArrayList<>();
        // A null file list is passed on as null rather than as an empty list.
        List<String> soundFiles = new Utils().getFilesInDirectory("CrookCatcher/rec", ".mp3");

        if (soundFiles == null)
            return null;

        int track = 0;
        for (String soundFilePath : soundFiles) {

            String name = new File(soundFilePath).getName();

            // Recordings are numbered from 0 and keep their full file name, e.g. "a.mp3".
            soundItems.add(new SoundItem(soundFilePath, name, track++, 2));
        }

        return soundItems;
    }

    public static List<SoundItem> getAlarmSounds(Context context) throws IOException {
        List<SoundItem> soundItems = new ArrayList<>();
        String[] alarmSoundFiles = context.getAssets().list("sounds");
        int track = 0;

        if (alarmSoundFiles != null) {

            for (String assetFile : alarmSoundFiles) {
                // Remove file extension
                String soundName = assetFile.substring(0, assetFile.indexOf("."));

                soundItems.add(new SoundItem(assetFile, soundName, track++, 1));
            }
        } else
            return null;

        // Add custom alarm sounds
        ListPreferences listPreferences = new ListPreferences(context);
        ArrayList<String> customSounds = listPreferences.getStringList("key_custom_alarm_sounds");

        // A null custom list discards the asset items too, and the whole call returns null.
        if (customSounds == null)
            return null; // return a not initialized list. Do not allow use of the list at this time

        int customTrack = 0;
        for (String sound : customSounds) {
            // Get the name of the sound, e.g. ringtone.mp3

            androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, Uri.parse(sound));
            String customSoundName = documentFile.getName();

            // Custom sounds continue the numbering after the assets: e.g. 3 assets take 0 to 2,
            // and two custom sounds get 3 and 4.
            int trackNumber = customTrack + track;
            soundItems.add(new SoundItem(sound, customSoundName, trackNumber, 2));

            customTrack++;
        }

        return soundItems;
    }

    public static boolean isAlarmSoundEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        // Off unless the setting was turned on.
        return prefs.getBoolean("key_alarm_sound_enabled", false);
    }

    @SuppressWarnings("WeakerAccess")
    public static class SoundItem {

        private String path;
        private int index;
        private String name;
        private int kind;

        public SoundItem(String path, String name, int index, int kind) {
            this.path = path;
            this.name = name;
            this.index = index;
            this.kind = kind;
        }


        public int getIndex() { // track
            return index;
        }

        public String getPath() {
            return path;
        }

        public int getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }
    }
}
