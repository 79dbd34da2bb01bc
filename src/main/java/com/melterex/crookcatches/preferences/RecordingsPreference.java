/*
 * Shows the user's recorded alarm sounds as a list inside a preference screen, where each row can
 * be played, shared or deleted. onBindViewHolder loads the sound items from AlarmSounds and gives
 * them to a RecordingsAdapter. Each row's RecordingViewHolder sends taps to selectItem, which
 * plays the item through one MediaPlayer, and sends its menu button to the share or delete
 * actions. The adapter's selectedPosition, isPlaying and playerReleased fields, together with the
 * outer playingHolder, record which row is playing and whether the player still has to be
 * released. stopPlayback resets all of them and hides the playing row's VU meter.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melterex.crookcatches.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.feature.AlarmSounds;

public class RecordingsPreference extends Preference {

    /**
     * Replaced by a new adapter on every bind, so playback state does not carry over from one bind
     * to the next.
     */
    private RecordingsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Row whose VU meter is visible while a sound plays; selectItem sets it and stopPlayback
     * clears it.
     */
    private RecordingsAdapter.RecordingViewHolder playingHolder;

    public RecordingsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public RecordingsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecordingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordingsPreference(Context context) {
        super(context);
        init();
    }

    /**
     * All four constructors come here, so every instance uses the list layout however it is
     * inflated.
     */
    private void init() {
        setLayoutResource(R.layout.preference_listview);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Stays null if loading throws, so the exception and a null result both take the toast
        // path below.
        List<AlarmSounds.SoundItem> recordings = null;
        try {
            recordings = AlarmSounds.getRecordingSounds(getContext());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        if (recordings == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            // Returning early leaves the list view with whatever adapter it had before.
            return;
        }

        recyclerView = (RecyclerView) holder.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new RecordingsAdapter(getContext(), recordings);
        // Stable ids come from each item's index through getItemId, so those indexes must be
        // unique in the list.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    public class RecordingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * -1 means no row is selected. onClick sets this before calling selectItem, which reads it
         * to pick the item to play.
         */
        private int selectedPosition = -1;

        private Context context;
        private List<AlarmSounds.SoundItem> recordings;

        private MediaPlayer mediaPlayer;

        /**
         * True only after start() has succeeded, so a failed play leaves it false.
         */
        private boolean isPlaying = false;
        /**
         * Guards against releasing the same MediaPlayer twice, because play and stopPlayback can
         * both release it.
         */
        private boolean playerReleased = false;

        // Event handlers
        private AdapterView.OnItemClickListener itemClickListener;

        RecordingsAdapter(Context context, List<AlarmSounds.SoundItem> recordings) {
            this.context = context;
            this.recordings = recordings;
        }

        /**
         * Runs when a sound ends, so the meter hides and the player is released without user
         * action.
         */
        private void onPlaybackCompleted(MediaPlayer mp) {
            stopPlayback();
        }

        /**
         * forced is true when the tapped row was already selected. Tapping row 2 plays it (forced
         * false); tapping row 2 again while it plays stops it (forced true and isPlaying). Tapping
         * it once more after it stops plays it again.
         */
        void selectItem(RecordingViewHolder holder, boolean forced) {
            // Trigger item click event
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
            }

            // Play or stop recording
            if (forced && isPlaying) {
                // Selecting same item forces stop and deselect
                stopPlayback();
            } else {
                // Else just mark item as selected and play
                holder.vuMeter.setVisibility(View.VISIBLE);
                // playingHolder is set after play, because play stops any running sound through
                // stopPlayback, which hides and clears the previous holder.
                play(recordings.get(selectedPosition));
                playingHolder = holder;
                // A recording that failed to play hides the meter again.
                if (!isPlaying) stopPlayback();
            }
        }

        /**
         * Creates a new MediaPlayer for every play, after stopping and releasing any earlier one.
         */
        void play(AlarmSounds.SoundItem item) {
            // Check if something already is playing
            if (isPlaying) {
                stopPlayback();
            }

            // Release player
            if (mediaPlayer != null && !playerReleased) {
                mediaPlayer.reset();
                mediaPlayer.release();
                playerReleased = true;
            }

            mediaPlayer = new MediaPlayer();
            playerReleased = false;

            try {
                // Kind 1 items are opened from the app's assets under sounds/; every other kind is
                // treated as a URI string.
                if (item.getKind() == 1) {
                    // Setup path for asset files
                    AssetFileDescriptor afd = context.getAssets().openFd("sounds/" + item.getPath());
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The player has its data source set from the descriptor before the descriptor
                    // is closed.
                    afd.close();
                } else {
                    // Setup path for local files and external recordings
                    mediaPlayer.setDataSource(getContext(), Uri.parse(item.getPath()));
                }

                // Stop playback when the sound is done playing
                mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

                // prepare() is synchronous, so start() runs only once the source is ready; a bad
                // source throws IOException here and start is skipped.
                mediaPlayer.prepare();
                mediaPlayer.start();

                // On IOException this stays false, and the new player stays unreleased until
                // stopPlayback releases it.
                isPlaying = true;

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Can be called when nothing is playing: each step checks its own state first.
         */
        void stopPlayback() {
            if (playingHolder != null) {
                playingHolder.vuMeter.setVisibility(View.GONE);
                playingHolder = null;
            }

            if (mediaPlayer != null) {

                // stop() is called only after a successful start.
                if (isPlaying) mediaPlayer.stop();

                if (!playerReleased) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    playerReleased = true;
                }
            }

            isPlaying = false;
        }

        @Override
        public int getItemCount() {
            return recordings.size();
        }

        @Override
        public long getItemId(int position) {
            // Used as the stable id, so ids follow items rather than positions.
            return recordings.get(position).getIndex();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecordingViewHolder recordingViewHolder = (RecordingViewHolder) holder;

            recordingViewHolder.bind(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_single_check, parent, false);

            // Each holder keeps a reference to this adapter for selectItem.
            return new RecordingViewHolder(view, this);
        }

        class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private RecordingsAdapter adapter;
            private TextView title;
            private TextView subtitle;
            private View divider;
            private ImageButton menuButton;
            private VuMeterView vuMeter;
            private LinearLayout textHolder;

            RecordingViewHolder(final View itemView, RecordingsAdapter adapter) {
                super(itemView);

                this.adapter = adapter;

                title = itemView.findViewById(R.id.text);
                subtitle = itemView.findViewById(R.id.text2);

                itemView.setOnClickListener(this);

                menuButton = itemView.findViewById(R.id.btnMenu);
                divider = itemView.findViewById(R.id.divider);
                vuMeter = itemView.findViewById(R.id.vuMeter);
                textHolder = itemView.findViewById(R.id.text_holder);
            }

            /**
             * Returns true only for delete. Share returns false after starting the send activity.
             */
            private boolean onMenuItemClick(final AlarmSounds.SoundItem item, final int position, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_delete) {
                    deleteRecording(item, position);
                    return true;
                } else if (menuItem.getItemId() == R.id.action_share) {

                    // Sharing stops playback first, so the shared file is not being read by the
                    // player at the same time.
                    RecordingsAdapter.this.stopPlayback();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Lets the receiving app read the content URI without holding file permissions
                    // of its own.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    File shareFile = new File(item.getPath());
                    // getUriForFile turns the file path into a content URI for the app's
                    // FileProvider authority. It throws IllegalArgumentException if the path is
                    // outside the paths configured for that provider.
                    Uri shareUri = FileProvider.getUriForFile(context, "com.melterex.fileprovides", shareFile);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                    context.startActivity(shareIntent);

                    return false;
                }

                return false;
            }

            private void showMenu(final AlarmSounds.SoundItem item, final int position, View menuButton) {
                PopupMenu popup = new PopupMenu(getContext(), menuButton);

                popup.setOnMenuItemClickListener(menuItem -> onMenuItemClick(item, position, menuItem));

                popup.inflate(R.menu.recordings_menu);
                popup.show();
            }

            /**
             * Deletes the file from disk, removes the item from the list and redraws every row.
             */
            void deleteRecording(AlarmSounds.SoundItem item, int position) {
                File toDelete = new File(item.getPath());
                toDelete.delete();

                recordings.remove(position);
                RecordingsAdapter.this.notifyDataSetChanged();

                // position is the one captured at bind time. Playback stops only if the removed
                // row was the selected one. A selection below it moves up with its row.
                if (position == selectedPosition) {
                    if (RecordingsAdapter.this.isPlaying) {
                        // Stop playback of deleted item
                        RecordingsAdapter.this.stopPlayback();
                    }
                } else if (position < selectedPosition) {
                    // Example: with row 3 selected, deleting row 1 moves the selection to row 2,
                    // which still holds the same recording.
                    selectedPosition--;
                }
            }

            /**
             * Rebinding sets the meter for every row, so a recycled view does not keep a meter
             * from an earlier row.
             */
            void bind(RecyclerView.ViewHolder holder, int position) {
                RecordingViewHolder recHolder = (RecordingViewHolder) holder;

                AlarmSounds.SoundItem item = recordings.get(position);

                // The meter shows only on the selected row and only while a sound plays.
                if ((position == adapter.selectedPosition) && isPlaying) {
                    vuMeter.setVisibility(View.VISIBLE);
                } else {
                    vuMeter.setVisibility(View.GONE);
                }

                // Sound file name
                recHolder.title.setText(item.getName());

                // Sound file date
                Date changedDate = new Date(new File(item.getPath()).lastModified());

                // Date and time use the device's locale and 12/24-hour setting.
                DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

                String date = dateFormat.format(changedDate);
                String time = timeFormat.format(changedDate);

                recHolder.subtitle.setVisibility(View.VISIBLE);
                recHolder.subtitle.setText(date + ", " + time);

                // Show menu button
                textHolder.setPadding(0, 0, 0, 0);
                divider.setVisibility(View.INVISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                // The lambda keeps this bind's item and position; notifyDataSetChanged after a
                // delete rebinds rows, so these values are refreshed.
                menuButton.setOnClickListener(v -> showMenu(item, position, v));
            }

            @Override
            public void onClick(View v) {
                // Compared before selectedPosition is updated, so it is true only when the same
                // row is tapped a second time.
                boolean forceSelect = (selectedPosition == getAdapterPosition());

                // Must be set before selectItem, because play reads the item at selectedPosition.
                selectedPosition = getAdapterPosition();

                // Notify item was changed
                RecordingsAdapter.this.notifyDataSetChanged();

                // Select the new item
                adapter.selectItem(this, forceSelect);
            }
        }
    }
}
