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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import app.syneza.SyneZaFragment;
import app.syneza.CyverioDetailFragment;
import app.feature.Utils;
import app.setup.BaseFragment;
import app.setup.GlideHelper;
import com.melterex.crookcatches.ui.RecyclerViewEmptySupport;

import java.io.File;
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
    private i.b_2 actionMode;
    private Utils fileHelper = new Utils();
    private String screenType;
    /**
     * Selection-mode callback. Its teardown sets actionMode to null, so everywhere else
     * "actionMode != null" is the test for whether selection mode is on.
     */
    private i.b_2.a_2 actionModeCallback = new i.b_2.a_2() {

        @Override
        public boolean c(i.b_2 mode, Menu menu) {
            return false;
        }

        @Override
        public boolean d(i.b_2 mode, Menu menu) {
            Log.v("CyverioFragment", "onCreateActionMode");

            mode.f().inflate(R.menu.cyverio_action_mode, menu);
            mode.r(String.valueOf(adapter.getSelectedCount()));
            o().getWindow().setStatusBarColor(Q().getColor(R.color.material_grey_850));

            return true;
        }

        @Override
        public boolean a(i.b_2 mode, MenuItem item) {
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
                        actionMode.r(String.valueOf(adapter.getSelectedCount()));
                    }
                    showDeleteConfirmation();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void b(i.b_2 mode) {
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
                subject = W(R.string.action_delete) + " " + adapter.getSelectedCount() + " " + W(R.string.pictures);
                content = W(R.string.dialog_delete_image_content_2);
            } else {
                subject = W(R.string.action_delete);
                content = W(R.string.dialog_delete_image_content);
            }

            new i2.f_2.d_2(o())
                    .D(subject)
                    .h(content)
                    .o(R.string.action_cancel)
                    .z(R.string.action_delete)
                    .x(o().getResources().getColor(R.color.material_red_500))
                    .m(o().getResources().getColor(R.color.primary_text_dark))
                    .k(new DialogInterface.OnDismissListener() {
                        // Runs on any dismissal, cancel or confirm, so selection mode always ends
                        // when the dialog goes away.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (actionMode != null) {
                                actionMode.c();
                            }
                        }
                    })
                    .c(new i2.f_2.e_2() {
                        @Override
                        public void d(i2.f_2 dialog) {
                            // Files must be deleted before the rows are removed. deleteImageFiles2
                            // looks up positions with indexOfPath, which returns -1 once a path
                            // has left the list.
                            deleteImageFiles2(adapter.getSelectedPaths());
                            adapter.deleteSelected();
                        }
                    })
                    .B();
        }

    };


    private void deleteImageFiles2(List<String> selectedPaths) {
        Log.v("CyverioFragment", "deleteImageFiles()");

        for (String path : selectedPaths) {
            // The position is used only in the log lines and is -1 for a path no longer in the
            // list.
            ImagePath ip = new ImagePath(this.adapter.indexOfPath(path), path);

            String filePath = ip.getPath();

            if (filePath.contains("file:///")) {
                filePath = filePath.replace("file:///", "");
            }

            File fdelete = new File(filePath);

            // A failed delete is only logged. deleteSelected still removes the row afterwards.
            if (fdelete.delete()) {
                Log.v("CyverioFragment", "Deleted file: Position " + ip.getPosition() + "Path " + ip.getPath());
            } else {
                Log.v("CyverioFragment", "Failed to delete file: Position " + ip.getPosition() + "Path " + ip.getPath());
            }

        }

    }


    private void toggleItem(int position) {
        // A negative position shows a generic error toast and changes no selection.
        if (position < 0) {
            Toast.makeText(o(), o().getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
            return;
        }

        this.adapter.toggleSelection(adapter.getItem(position));

        if (actionMode != null) {
            // Deselecting the last item ends selection mode instead of leaving it open with a
            // count of zero.
            if (adapter.getSelectedCount() == 0) {
                finishActionMode();
            } else {
                actionMode.r(String.valueOf(adapter.getSelectedCount()));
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

        Bundle desession = new Bundle();
        // Both detail fragments receive the image path under the key "file".
        desession.putString("file", adapter.getItem(position));
        nextFragment.F1(desession);

        if (o() != null) {
            ((MainActivity) o()).replaceFragment(nextFragment, "CyverioDetailFragment");
        }

    }

    private void updateLayout(Configuration configuration) {
        Utils.setScreenPadding(o(), rootView.findViewById(R.id.recyclerView), configuration);
    }

    @Override
    public void Q0() {
        super.Q0();
        // Reloads the file list every time this override runs, so files changed elsewhere show up.
        loadCyverio();
    }

    @Override
    public void R0(Bundle outState) {
        super.R0(outState);
        if (recyclerView != null) {
            // Scroll state is saved under this key and read back in V0 with the same key.
            outState.putParcelable("classname.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void V0(Bundle savedInstanceState) {
        super.V0(savedInstanceState);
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

        if (o() != null) {
            actionMode = ((AppCompatActivity) o()).P(actionModeCallback);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.c();
        }
    }


    public void addItem(int position, String path) {
        // Measured before the insert, so it reflects where the user was scrolled when the item
        // arrived.
        int recyclerTopOffset = recyclerView.computeVerticalScrollOffset();

        adapter.insertItem(position, path);

        // keep the list at the top when a new item arrives there
        if (recyclerTopOffset < 50 && position == 0)
            recyclerView.r1(0);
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

        updateLayout(((MainActivity) o()).getConfiguration2());
        // Padding is applied from the activity's configuration before anything else is set up.
        // onConfigurationChanged reapplies it later.
        H1(true);

        screenType = o().getResources().getString(R.string.screen_type);


        recyclerView = rootView.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(o());
        recyclerView.setLayoutManager(mLayoutManager);

        // The initial list comes from the same file query that loadCyverio repeats.
        adapter = new CyverioAdapter(GlideHelper.withFragment(this), o(), fileHelper.getJpgFiles("CrookCatcher"));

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
