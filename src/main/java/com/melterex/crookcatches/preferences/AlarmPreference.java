/*
 * Adds a preference that opens a dialog listing alarm sounds in a RecyclerView, plays a preview
 * when a row is tapped and stores the chosen sound's path under key_sound_alarm when OK is
 * pressed. The inner SoundAdapter holds the list, the selected position and a single MediaPlayer,
 * and it shares the outer selectedHolder field so that stopSound can hide the playing row's VU
 * meter. A footer row launches a document picker through the attached fragment. addCustomSound
 * then adds the picked Uri to the stored key_custom_alarm_sounds list and to the open list.
 * onClick must run before addCustomSound, because it creates the adapter and recyclerView that
 * addCustomSound uses.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melterex.crookcatches.R;

import app.setup.PreferenceDefaults;
import app.feature.AlarmSounds;
import app.feature.ListPreferences;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import io.gresse.hugo.vumeterlibrary.VuMeterView;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlarmPreference extends Preference {

    /**
     * Host whose startActivityForResult launches the picker. It must be set through setFragment
     * before the footer row is tapped, because openFilePicker uses it without a null check.
     */
    private Fragment fragment;
    private RecyclerView recyclerView;
    private SoundAdapter adapter;
    /**
     * Row whose VU meter is shown during a preview. onItemClicked sets it and stopSound hides its
     * meter and clears it.
     */
    private androidx.recyclerview.widget.RecyclerView.ViewHolder selectedHolder;
    /**
     * Callback posted through a Handler after the dialog closes or OK is accepted.
     */
    private Runnable changeListener;

    public AlarmPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AlarmPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlarmPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmPreference(Context context) {
        super(context);
    }

    /**
     * Runs on every dismissal, including the one triggered from onDialogPositive, so a preview
     * never keeps playing after the dialog is gone.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        adapter.stopSound();

        notifyChangeListener();
    }

    /**
     * The dialog is built with autoDismiss(false), so with no selection (-1) it stays open and
     * only shows a toast.
     */
    private void onDialogPositive(MaterialDialog dialog, DialogAction which) {
        if(adapter.getSelectedPosition() == -1) {
            Toast.makeText(getContext(), R.string.please_select_a_sound, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            // stopSound can run again from the dismiss listener. Its isPlaying and playerReleased
            // checks make the second call do nothing to the player.
            adapter.stopSound();
            adapter.savePreferredSound();

            notifyChangeListener();
        }
    }

    /**
     * A Handler built with no arguments uses the current thread's looper, so the callback runs
     * after the current click or dismiss handling returns rather than inside it.
     */
    private void notifyChangeListener() {
        if(changeListener != null) {
            Handler handler = new Handler();
            handler.post(changeListener);
        }
    }

    /**
     * Each call builds a new RecyclerView, adapter and dialog, replacing the fields set by the
     * previous call.
     */
    @Override
    protected void onClick() {

        List<AlarmSounds.SoundItem> sounds = null;
        try {
            sounds = AlarmSounds.getAlarmSounds(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Covers both an IOException and a null return from getAlarmSounds. In either case no
        // dialog is shown.
        if(sounds == null) {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SoundAdapter(getContext(), sounds);
        // Stable ids come from getItemId: a sound's index, or 1000001 for the footer.
        adapter.setHasStableIds(true);

        // Loading the stored choice before setAdapter lets the first bind draw the tick on the
        // right row and gives scrollToPosition a target.
        adapter.loadPreferredSound();

        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(adapter.selectedPosition);

        // customView's false argument keeps the RecyclerView from being wrapped in a scroll view,
        // since it scrolls by itself.
        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .customView(recyclerView, false)
                .autoDismiss(false)
                .positiveText(R.string.action_ok)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.secondary_text_dark))
                .dismissListener(this::onDialogDismiss)
                .onPositive(this::onDialogPositive)
                .show();
    }

    /**
     * Duplicates are detected by comparing Uri strings with the stored list. The new sound becomes
     * selected but is only saved as the alarm when OK is pressed.
     */
    public void addCustomSound(Uri uri) {

        ListPreferences listPreferences = new ListPreferences(getContext());
        ArrayList<String> tones = listPreferences.getStringList("key_custom_alarm_sounds");
        if(!tones.contains(uri.toString())) {
            tones.add(uri.toString());
            listPreferences.putStringList("key_custom_alarm_sounds", tones);
            // Persisting the read grant keeps the content Uri readable for playback after the
            // picker's temporary grant ends.
            getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().grantUriPermission("com.melterex.crookcatches", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            String filename = androidx.documentfile.provider.DocumentFile.fromSingleUri(getContext(), uri).getName();
            // kind 2 marks a user-added sound; its index is one above the highest in use
            int index = 0;
            // Example: existing indexes 0, 1 and 4 give index 5, and an empty list gives 0. This
            // keeps stable ids distinct from the existing rows.
            for (AlarmSounds.SoundItem sound : adapter.sounds) index = Math.max(index, sound.getIndex() + 1);
            adapter.sounds.add(new AlarmSounds.SoundItem(uri.toString(), filename, index, 2));

            adapter.selectedPosition = adapter.sounds.size() -1;
            adapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
        } else {
            Toast.makeText(getContext(), "Already added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reopens the picker by building a completely new dialog and adapter.
     */
    public void refresh() {
        onClick();
    }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

    public void setChangeListener(Runnable callback) {
        this.changeListener = callback;
    }

    /**
     * Rows 0 to sounds.size()-1 are sounds and row sounds.size() is the add-sound footer, so every
     * position lookup into sounds must stay below that index.
     */
    public class SoundAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

        private Context context;
        private List<AlarmSounds.SoundItem> sounds;
        /**
         * -1 means nothing is selected. onDialogPositive refuses to save in that state.
         */
        private int selectedPosition = -1;
        private AdapterView.OnItemClickListener itemClickListener;
        private MediaPlayer player;
        private boolean isPlaying = false;
        private boolean playerReleased = false;

        // number of extra repeats when previewing a sound
        int loopCount = 0;
        /**
         * With maxLoops 1 the completion listener restarts the sound once, so a preview plays
         * twice before stopSound runs. stopSound resets loopCount to 0 for the next preview.
         */
        int maxLoops = 1;


        SoundAdapter(Context context, List<AlarmSounds.SoundItem> sounds) {
            this.context = context;
            this.sounds = sounds;
        }

        /**
         * notifyChanged makes the preference list rebind this row after the stored value changes.
         */
        private void savePreferredSound() {
            if(selectedPosition != -1) {
                SharedPreferences sharedPreferences = AlarmPreference.this.getContext().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("key_sound_alarm", sounds.get(selectedPosition).getPath()).apply();
                AlarmPreference.this.notifyChanged();
            }
        }

        /**
         * Matches by path, and the last match wins. If nothing matches, selectedPosition stays -1.
         */
        private void loadPreferredSound() {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
            String currentSoundUri = sharedPreferences.getString("key_sound_alarm", PreferenceDefaults.DEFAULT_ALARM_SOUND);
            if(currentSoundUri == null) return;

            for(int i = 0; i<sounds.size(); i++) {
                if(sounds.get(i).getPath().equals(currentSoundUri)) {
                    selectedPosition = i;
                }
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        /**
         * Called after SoundHolder.onClick has already moved selectedPosition to this row. A
         * second tap on the row that is playing stops the preview, and any other tap plays the
         * selected sound.
         */
        void onItemClicked(SoundHolder holder, boolean selectedPositionAlreadySet) {

            if(holder.getItemViewType() == 1000001) {
                Toast.makeText(getContext(), "Footer clicked", Toast.LENGTH_SHORT).show();
                return;
            }

            // Sets the tick directly on the tapped holder instead of waiting for the rebind
            // requested by notifyDataSetChanged.
            updateTickView(holder.tickIcon, (holder.getAdapterPosition() == selectedPosition));

            if(itemClickListener != null) {
                itemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
            }


            if(selectedPositionAlreadySet && isPlaying) {
                stopSound();
            } else {
                holder.vuMeter.setVisibility(View.VISIBLE);
                playSound(sounds.get(selectedPosition));
                selectedHolder = holder;
            }
        }

        /**
         * Each preview gets a new MediaPlayer, and any earlier player is stopped and released
         * first. prepare is synchronous. If an IOException occurs, a toast is shown and isPlaying
         * stays false.
         */
        void playSound(AlarmSounds.SoundItem sound) {
            if(isPlaying) {
                stopSound();
            }
            // playerReleased keeps release from running a second time on a player that stopSound
            // already released.
            if(player != null && !playerReleased) {
                player.reset();
                player.release();
                playerReleased = true;
            }
            player = new MediaPlayer();

            playerReleased = false;

            try {
                // kind 1 is a bundled asset, anything else a content uri
                if(sound.getKind() == 1) {
                    // Kind 1 paths are relative to the assets/sounds folder and are read through a
                    // file descriptor with offset and length.
                    AssetFileDescriptor afd = context.getAssets().openFd("sounds/" + sound.getPath());
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // MediaPlayer allows the caller to close the descriptor as soon as
                    // setDataSource returns.
                    afd.close();
                } else {
                    player.setDataSource(getContext(), Uri.parse(sound.getPath()));
                }

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (loopCount < maxLoops) {
                            loopCount++;
                            mp.seekTo(0);
                            mp.start();
                        } else {
                            stopSound();

                        }
                    }
                });

                player.prepare();
                player.start();

                isPlaying = true;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Climbs three parents from the tick to reach the row's FrameLayout root, so this depends
         * on the nesting in item_single_check. A selected row gets a faint translucent white
         * background.
         */
        void updateTickView(ImageView tick, boolean select) {
            FrameLayout root = (FrameLayout) tick.getParent().getParent().getParent();
            root.setBackgroundColor(select ? 0x10FFFFFF : Color.TRANSPARENT);
            tick.setVisibility(select ? View.VISIBLE : View.GONE);
        }

        /**
         * Can be called any number of times: each step checks whether it still has work to do. It
         * also clears the VU meter of the row that started the preview.
         */
        void stopSound() {
            loopCount = 0;

            if(selectedHolder != null) {
                ((SoundHolder) selectedHolder).vuMeter.setVisibility(View.GONE);
                selectedHolder = null;
            }
            if (player != null) {
                // stop is only called while a preview is marked playing, so it never runs on a
                // player whose prepare failed.
                if(isPlaying) player.stop();
                if(!playerReleased) {
                    player.reset();
                    player.release();
                    playerReleased = true;
                }
            }
            isPlaying = false;
        }

        @Override
        public int getItemCount() {
            // The extra row is the add-sound footer.
            return sounds.size() + 1;
        }


        @Override
        public long getItemId(int position) {
            long STABLE_ID_FOOTER = 1000001;

            // The footer's id is 1000001. Every other row uses its sound's index, so ids follow
            // items across deletions.
            if(position == sounds.size()) return STABLE_ID_FOOTER;
            return sounds.get(position).getIndex();
        }


        @Override
        public int getItemViewType(int position) {
            int TYPE_FOOTER = 1000001;
            // The superclass returns 0 for sound rows, so 0 and 1000001 are the only view types.
            if(position == sounds.size()) return TYPE_FOOTER;
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            // An exception during binding is printed and swallowed, which leaves that row showing
            // whatever it held before.
            try {


                if(holder instanceof SoundHolder)
                    ((SoundHolder) holder).bindView(holder, position);
                else if(holder instanceof AddSoundHolder)
                    ((AddSoundHolder) holder).bindFooter(holder, position);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            int TYPE_FOOTER = 1000001;

            LayoutInflater inflater = LayoutInflater.from(context);

            // Both view types inflate the same layout. The footer reuses its text and divider
            // views.
            if(viewType == TYPE_FOOTER) {
                View view = inflater.inflate(R.layout.item_single_check, parent, false);
                return new AddSoundHolder(view, this, TYPE_FOOTER);
            }

            View view = inflater.inflate(R.layout.item_single_check, parent, false);
            return new SoundHolder(view, this);
        }



        class SoundHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView title;
            private SoundAdapter adapter;
            private ImageView tickIcon;
            private ImageButton menuButton;
            private View divider;
            private VuMeterView vuMeter;

            SoundHolder(View itemView, SoundAdapter adapter) {
                super(itemView);
                this.adapter = adapter;
                title = itemView.findViewById(R.id.text);
                itemView.setOnClickListener(this);
                tickIcon = itemView.findViewById(R.id.ic_tick);
                menuButton = itemView.findViewById(R.id.btnMenu);
                divider = itemView.findViewById(R.id.divider);
                vuMeter = itemView.findViewById(R.id.vuMeter);

            }

            /**
             * Only the delete action is handled. Returning false for any other item leaves it to
             * other handlers.
             */
            private boolean handleMenuItem(AlarmSounds.SoundItem soundItem, int position, MenuItem item) {

                if(item.getItemId() == R.id.action_delete)  {
                    deleteSound(soundItem, position);
                    return true;
                }

                return false;
            }

            private void showPopupMenu(AlarmSounds.SoundItem soundItem, int position, View anchor) {

                PopupMenu popup = new PopupMenu(getContext(), anchor);
                popup.setOnMenuItemClickListener(item -> handleMenuItem(soundItem, position, item));
                popup.inflate(R.menu.alarm_sounds_menu);

                popup.show();
            }

            void bindView(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                SoundHolder soundHolder = (SoundHolder) holder;

                AlarmSounds.SoundItem sound = sounds.get(position);

                updateTickView(soundHolder.tickIcon, position == selectedPosition);

                // The VU meter shows only on the selected row while a preview plays, so recycled
                // rows do not keep a stale meter.
                if(position == selectedPosition && isPlaying)
                    soundHolder.vuMeter.setVisibility(View.VISIBLE);
                else
                    soundHolder.vuMeter.setVisibility(View.GONE);


                soundHolder.title.setText(sound.getName());

                // user-added sounds get a delete menu; the first of them shows a divider
                if(sounds.get(position).getKind() == 2) {

                    // Looks at the row above to find where the user-added block starts. Example:
                    // kinds [1, 1, 2, 2] show the divider on row 2 only.
                    if(sounds.get(position-1).getKind() != 2)
                        soundHolder.divider.setVisibility(View.VISIBLE);
                    else
                        soundHolder.divider.setVisibility(View.INVISIBLE);

                    soundHolder.menuButton.setVisibility(View.VISIBLE);
                    // The listener captures the position at bind time. Rows are rebound with
                    // current positions because deleteSound calls notifyDataSetChanged.
                    soundHolder.menuButton.setOnClickListener(view -> showPopupMenu(sound, position, view));

                } else {
                    soundHolder.menuButton.setVisibility(View.GONE);
                    soundHolder.divider.setVisibility(View.INVISIBLE);
                }
            }

            /**
             * Removes the path from the stored list and the row from the adapter. If the deleted
             * row was selected, the selection moves to the row above and any preview stops. A
             * selection below it moves up with its row.
             */
            void deleteSound(AlarmSounds.SoundItem soundItem, int position) {

                ListPreferences listPreferences = new ListPreferences(getContext());
                ArrayList<String> tones = listPreferences.getStringList("key_custom_alarm_sounds");
                // Removes the entry by path, so it matches the string that addCustomSound stored.
                tones.remove(soundItem.getPath());
                listPreferences.putStringList("key_custom_alarm_sounds", tones);

                sounds.remove(position);
                adapter.notifyDataSetChanged();

                if(position == selectedPosition) {
                    // Deleting a selected row 0 gives -1, meaning no selection. The stored alarm
                    // is not touched until OK is pressed.
                    selectedPosition = position -1;
                    if(isPlaying) {
                        stopSound();
                    }
                } else if(position < selectedPosition) {
                    selectedPosition--;
                }
            }

            @Override
            public void onClick(View v) {
                // The old selection is compared before it is overwritten, so a second tap on the
                // same row can be told apart from a new choice.
                boolean selectedPositionAlreadySet = (adapter.selectedPosition == this.getAdapterPosition());
                adapter.selectedPosition = this.getAdapterPosition();
                // Rebinding all rows moves the tick and background off the previously selected
                // row.
                adapter.notifyDataSetChanged();
                adapter.onItemClicked(this, selectedPositionAlreadySet);
            }
        }

        /**
         * Footer row labelled with the add action. Tapping it opens the document picker.
         */
        class AddSoundHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

            private TextView label;

            AddSoundHolder(View itemView, SoundAdapter adapter, int TYPE_FOOTER) {
                super(itemView);

                label = itemView.findViewById(R.id.text);
                label.setText(R.string.action_add_new);
                label.setCompoundDrawablesWithIntrinsicBounds(
                        AlarmPreference.this.getContext().getResources().getDrawable(R.drawable.ic_add_white, AlarmPreference.this.getContext().getTheme()),
                        null, null, null);
                itemView.setOnClickListener(this::openFilePicker);
            }

            private void openFilePicker(View v) {
                // Stops any preview before the picker activity covers the dialog.
                if(isPlaying) stopSound();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("audio/mpeg");

                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The result is delivered to the fragment's onActivityResult with request code
                // 1006.
                fragment.startActivityForResult(
                        Intent.createChooser(intent, getContext().getString(R.string.select_your_sound)),
                        1006);
            }


            void bindFooter(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                // Shows the footer's divider when the last sound is not user-added, which
                // separates it from the built-in sounds.
                if(sounds.get(sounds.size()-1).getKind() != 2) {
                    itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
