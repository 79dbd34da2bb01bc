package app.cyverio;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import app.syneza.SyneZaFragment;
import app.syneza.CyverioDetailFragment;
import app.feature.Utils;
import app.setup.BaseFragment;
import app.setup.GlideHelper;
import com.melterex.crookcatches.ui.RecyclerViewEmptySupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the JPG files found under "CrookCatcher" as a list. A tap opens the detail screen. A long
 * press starts selection mode, where taps toggle selection and a confirmed delete removes both the
 * files and the rows.
 */
public class CyverioFragment extends BaseFragment {
    protected RecyclerViewEmptySupport recyclerView;
    private ViewGroup rootView;
    private CyverioAdapter adapter;
    private ActionMode actionMode;
    private Utils fileHelper = new Utils();
    private String screenType;
    /**
     * Selection-mode callback. Its teardown sets actionMode to null, so everywhere else
     * "actionMode != null" is the test for whether selection mode is on.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Log.v("CyverioFragment", "onCreateActionMode");

            mode.getMenuInflater().inflate(R.menu.cyverio_action_mode, menu);
            mode.setTitle(String.valueOf(adapter.getSelectedCount()));
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.material_grey_850));

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    showDeleteConfirmation();
                    return true;
                case R.id.action_delete_all:
                    // Delete-all selects every row and then shows the same confirmation. With more
                    // than one row it takes the plural wording. Each setSelected call rebinds the
                    // whole list.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.setSelected(adapter.getItem(i), true);
                    }

                    if (actionMode != null) {
                        actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
                    }
                    showDeleteConfirmation();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared before the selection so later taps see no active mode and open the detail
            // screen again.
            actionMode = null;
            adapter.clearSelection(true);
        }

        private void showDeleteConfirmation() {
            String subject, content;

            // Any count above one takes the plural subject with the number in it, for example 3
            // selected gives the delete label, "3" and the pictures label. Exactly one takes the
            // singular text.
            if (adapter.getSelectedCount() > 1) {
                subject = getString(R.string.action_delete) + " " + adapter.getSelectedCount() + " " + getString(R.string.pictures);
                content = getString(R.string.dialog_delete_image_content_2);
            } else {
                subject = getString(R.string.action_delete);
                content = getString(R.string.dialog_delete_image_content);
            }

            new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                    .title(subject)
                    .content(content)
                    .negativeText(R.string.action_cancel)
                    .positiveText(R.string.action_delete)
                    .positiveColor(getActivity().getResources().getColor(R.color.material_red_500))
                    .negativeColor(getActivity().getResources().getColor(R.color.primary_text_dark))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        // Runs on any dismissal, cancel or confirm, so selection mode always ends
                        // when the dialog goes away.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }
                    })
                    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            // Files must be deleted before the rows are removed. deleteImageFiles
                            // looks up positions with indexOfPath, which returns -1 once a path
                            // has left the list.
                            deleteImageFiles(adapter.getSelectedPaths());
                            adapter.deleteSelected();
                        }
                    })
                    .show();
        }

    };


    private void deleteImageFiles(List<String> selectedPaths) {
        Log.v("CyverioFragment", "deleteImageFiles()");
        List<String> failedPaths = new ArrayList<>();

        for (String path : selectedPaths) {
            // The position is used only in the log lines and is -1 for a path no longer in the
            // list.
            ImagePath ip = new ImagePath(this.adapter.indexOfPath(path), path);

            String filePath = ip.getPath();

            if (filePath.contains("file:///")) {
                filePath = filePath.replace("file://", "");
            }

            File fdelete = new File(filePath);

            // A failed delete leaves the selection, so deleteSelected keeps its row.
            if (fdelete.delete()) {
                Log.v("CyverioFragment", "Deleted file: Position " + ip.getPosition() + "Path " + ip.getPath());
            } else {
                Log.v("CyverioFragment", "Failed to delete file: Position " + ip.getPosition() + "Path " + ip.getPath());
                failedPaths.add(path);
            }

        }
        selectedPaths.removeAll(failedPaths);

    }


    private void toggleItem(int position) {
        // A negative position shows a generic error toast and changes no selection.
        if (position < 0) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
            return;
        }

        this.adapter.toggleSelection(adapter.getItem(position));

        if (actionMode != null) {
            // Deselecting the last item ends selection mode instead of leaving it open with a
            // count of zero.
            if (adapter.getSelectedCount() == 0) {
                finishActionMode();
            } else {
                actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
            }
        }

    }


    private void openDetail(int position) {
        Fragment nextFragment;
        // The screen_type resource picks the detail fragment. Only the exact value
        // "10-inch-tablet" gets CyverioDetailFragment.
        if (screenType.equals("10-inch-tablet")) {
            nextFragment = new CyverioDetailFragment();
        } else {
            nextFragment = new SyneZaFragment();
        }

        Bundle args = new Bundle();
        // Both detail fragments receive the image path under the key "file".
        args.putString("file", adapter.getItem(position));
        nextFragment.setArguments(args);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(nextFragment, "CyverioDetailFragment");
        }

    }

    private void updateLayout(Configuration configuration) {
        Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.recyclerView), configuration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the file list every time this override runs, so files changed elsewhere show up.
        loadCyverio();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            // Scroll state is saved under this key and read back in onViewStateRestored with the same key.
            outState.putParcelable("classname.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("classname.recycler.layout");
            // Expects recyclerView to have been created already whenever saved state is present.
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }


    public void showActionMode() {
        // Prevents a second selection mode from being started on top of an active one.
        if (actionMode != null)
            return;

        if (getActivity() != null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    public void addItem(int position, String path) {
        // Measured before the insert, so it reflects where the user was scrolled when the item
        // arrived.
        int recyclerTopOffset = recyclerView.computeVerticalScrollOffset();

        adapter.insertItem(position, path);

        // keep the list at the top when a new item arrives there
        if (recyclerTopOffset < 50 && position == 0)
            recyclerView.smoothScrollToPosition(0);
    }

    public void finishActionModeIfActive() {
        if (actionMode != null) {
            finishActionMode();
        }
    }

    public void loadCyverio() {
        adapter.setPaths(fileHelper.getJpgFiles("CrookCatcher"));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_cyverio, container, false);

        updateLayout(((MainActivity) getActivity()).getConfiguration());
        // Padding is applied from the activity's configuration before anything else is set up.
        // onConfigurationChanged reapplies it later.
        setHasOptionsMenu(true);

        screenType = getActivity().getResources().getString(R.string.screen_type);


        recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The initial list comes from the same file query that loadCyverio repeats.
        adapter = new CyverioAdapter(GlideHelper.withFragment(this), getActivity(), fileHelper.getJpgFiles("CrookCatcher"));

        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(rootView.findViewById(R.id.crook_list_empty_view));

        adapter.setOnAllDeletedListener(new CyverioAdapter.OnAllDeletedListener() {
            @Override
            public void onAllDeleted() {
                finishActionMode();
            }
        });

        adapter.setOnItemClickListener(new CyverioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While selection mode is active, a tap toggles the item instead of opening it.
                if (actionMode != null) {
                    toggleItem(position);
                } else {
                    openDetail(position);
                }
            }
        });

        adapter.setOnItemLongClickListener(new CyverioAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // A long press outside selection mode starts it and selects the pressed item.
                // Inside the mode it toggles the item just like a tap.
                if (actionMode == null) {
                    showActionMode();
                }
                toggleItem(position);
            }
        });

        return rootView;
    }

    public void noOp() {
    }

    /**
     * Pairs a path with its list position for logging during deletion.
     */
    public class ImagePath {
        private int position;
        private String path;

        public ImagePath(int position, String path) {

            this.position = position;
            this.path = path;
        }

        public int getPosition() {
            return position;
        }

        public String getPath() {
            return path;
        }
    }

}
