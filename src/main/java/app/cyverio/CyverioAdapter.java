package app.cyverio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterex.crookcatches.R;
import app.setup.GlideRequests;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are keyed by file path, and the selection is kept as a list of paths, so it survives
 * position shifts from inserts and removals.
 */
@SuppressWarnings("WeakerAccess")
public class CyverioAdapter extends RecyclerView.Adapter<CyverioAdapter.CyverioViewHolder> {
    private List<String> paths;
    private GlideRequests requestManager;
    private Context context;
    private List<String> selectedPaths = new ArrayList<>();
    private HashMap<String, Integer> pathIds = new HashMap<>();

    private CyverioAdapter.OnItemClickListener itemClickListener;
    private CyverioAdapter.OnItemLongClickListener itemLongClickListener;
    private CyverioAdapter.OnAllDeletedListener allDeletedListener;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnAllDeletedListener {
        void onAllDeleted();
    }

    public CyverioAdapter(GlideRequests requestManager, Context context, List<String> paths) {
        this.requestManager = requestManager;
        this.context = context;
        this.paths = paths;
        // Stable ids come from getItemId, which is backed by pathIds.
        this.setHasStableIds(true);

        buildIndex();
    }

    /**
     * The flag lets callers clear the selection without rebinding the list.
     */
    public void clearSelection(boolean notify) {
        selectedPaths.clear();

        if (notify) {
            notifyDataSetChanged();
        }
    }

    String getItem(int position) {
        if (paths.size() >= position) {
            return paths.get(position);
        } else {
            Log.i("CyverioRecyclerAdapter", "getItem: position out of bounds");
            return paths.get(0);
        }
    }

    /**
     * Linear scan that returns the first exact match, or -1 if the path is absent.
     */
    public int indexOfPath(String path) {
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path))
                return i;
        }
        return -1;
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * Returns the internal list itself, not a copy. Changes made through it alter the selection.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    // maps each path not yet indexed to the next free number, used as a stable item id
    public void buildIndex() {
        for (int i = 0; i < paths.size(); i++) {
            if (!pathIds.containsKey(paths.get(i)))
                pathIds.put(paths.get(i), pathIds.size());
        }
    }

    public void insertItem(int position, String item) {
        paths.add(position, item);
        buildIndex();

        notifyItemInserted(position);
    }


    @Override
    public void onBindViewHolder(CyverioAdapter.CyverioViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public CyverioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_cyverio, parent, false);

        return new CyverioViewHolder(v);
    }

    public void removePath(String path) {
        // A path that is not in the list is ignored and nothing is notified.
        int position = indexOfPath(path);

        if (position != -1) {
            paths.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * An empty selection returns without calling the listener. selectedPaths is not cleared here.
     * The fragment's listener ends selection mode, and the mode's teardown clears it.
     */
    public void deleteSelected() {
        if (selectedPaths.isEmpty())
            return;

        for (String path : selectedPaths) {
            removePath(path);
        }

        // notify once the removal animations have had time to run
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allDeletedListener != null) {
                    allDeletedListener.onAllDeleted();
                }

            }
        }, 350);

    }

    public void setOnAllDeletedListener(CyverioAdapter.OnAllDeletedListener listener) {
        this.allDeletedListener = listener;
    }

    public void setOnItemClickListener(CyverioAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(CyverioAdapter.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void toggleSelection(String path) {
        // The whole list is rebound so every row's check mark and overlay reflect the new
        // selection.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the selection free of duplicates and does nothing extra if the state already matches.
     * It still rebinds every time.
     */
    public void setSelected(String path, boolean selected) {
        if (selected) {
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);
            }
        } else {
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
            }
        }

        notifyDataSetChanged();
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        buildIndex();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the number recorded by buildIndex, for example [a, b, c] gives ids 0, 1, 2.
        // After a is removed, b keeps id 1, and a new path d gets id 3.
        String path = getItem(position);

        if (pathIds.containsKey(path)) {
            return pathIds.get(path);
        } else {
            return -1;
        }

    }

    class CyverioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final View itemView;
        private final FrameLayout overlay;
        private final TextView dateText;
        private final TextView timeText;
        private final TextView fileText;
        private final ImageView checkedView;
        private final ImageView imageView;
        private String path;

        CyverioViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.setClickable(true);

            this.itemView = v;
            imageView = v.findViewById(R.id.imageView);
            checkedView = v.findViewById(R.id.image_checked);
            dateText = v.findViewById(R.id.tv_date);
            timeText = v.findViewById(R.id.tv_time);
            fileText = v.findViewById(R.id.tv_file);
            overlay = v.findViewById(R.id.frame_overlay);

        }

        void bind(final int position) {

            // With no context the row is left unbound and keeps whatever the recycled view last
            // showed.
            if (context == null) {
                return;
            }


            this.path = paths.get(position);

            // Odd rows get the lighter of two opaque greys, so adjacent rows alternate.
            if (position % 2 == 1) {
                itemView.setBackgroundColor(0xFF333333);
            } else {
                itemView.setBackgroundColor(0xFF303030);
            }


            // Date and time come from the file's modification time, formatted with the device's
            // date and time settings.
            Date fileDate = new Date(new File(path).lastModified());

            DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            String date = mediumDateFormat.format(fileDate);
            String time = timeFormat.format(fileDate);

            dateText.setText(date);
            timeText.setText(time);

            // Takes the 7 characters before a 4-character extension. A name ending "0123456.jpg"
            // shows "0123456". Paths shorter than 11 characters throw.
            String imageCode = path.substring(path.length() - 11, path.length() - 4);
            fileText.setText(imageCode);

            requestManager
                    .asBitmap()
                    .load("file://" + path)
                    .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.fade_in))
                    .centerCrop()
                    .placeholder(R.drawable.cyverio_list_placeholder)
                    .error(R.drawable.cyverio_list_placeholder_error)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap loadedImage) {
                            androidx.core.graphics.drawable.RoundedBitmapDrawable rounded = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), loadedImage);
                            rounded.setCircular(true);
                            imageView.setImageDrawable(rounded);
                        }
                    });


            // Selection is drawn from selectedPaths by path, not by position, so it stays right
            // after rows move.
            checkedView.setAlpha(selectedPaths.contains(path) ? 1f : 0f);
            overlay.setBackground(selectedPaths.contains(path) ? context.getResources().getDrawable(R.drawable.list_selected) : context.getResources().getDrawable(R.drawable.transparent));
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
