/*
 * Lists the entries of BrowseViewModel3's UPNP sort list in reverse order, and selectSortItem
 * selects the tapped entry. Opening the dialog resets the view model and posts true to
 * NowPlayingState.showUpnpHistoryListPopUp. A real dismissal resets it again and posts false,
 * while a dismissal that follows a state save leaves both alone. UpnpItemHolder maps the view
 * model's sort position onto the reversed rows to find the highlighted one. A null entry is titled
 * with the model of the configured server.
 */
package app.browse;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.device.DeviceDetails;
import app.renderer.RendererController;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import util.log.UiUtils;

import java.util.ArrayList;
import java.util.Collections;

public class UpnpBrowseDialog extends ImmersiveDialogFragment {

    public static final String TAG = "n1.x7";

    public RecyclerView recyclerView;

    /**
     * Comes from the activity's ViewModelProvider, so it is the same instance other fragments of
     * the activity use.
     */
    public BrowseViewModel3 viewModel;

    /**
     * True from onSaveInstanceState until the next onResume or onCreateView. Only onDismiss reads
     * it.
     */
    public boolean stateSaved;

    public UpnpBrowseDialog() {
    }

    private void findView(View view) {
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        }
    }

    /**
     * Builds the list once, when the view is created. Unlike the playlist dialog, nothing observes
     * later changes to the sort list.
     */
    private void config(Bundle bundle) {
        viewModel.resetState();
        NowPlayingState.getInstance().showUpnpHistoryListPopUp.postValue(Boolean.TRUE);

        // list is shown in reverse order of the sort list
        ArrayList items = viewModel.getSortList(EBrowseSort.UPNP);
        Collections.reverse(items);
        Context context = getContext();
        // Without a context, no adapter is attached and the list stays empty.
        if (context != null) {
            recyclerView.setAdapter(new SortableAdapter(items,
                    new UpnpItemHolder.UpnpItemHolderFactory(context, viewModel)));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.dialog_general_list, container, false);

        stateSaved = false;
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipping this after a state save keeps showUpnpHistoryListPopUp true and the view model
        // as it was, ready for the recreated dialog.
        if (!stateSaved) {
            viewModel.resetState();
            NowPlayingState.getInstance().showUpnpHistoryListPopUp.postValue(Boolean.FALSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag, so a dismissal after returning to the foreground counts as a real one
        // again.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Binds one history row. It shows the highlight when an adapter is attached, sets the title,
     * and sends taps to the view model.
     */
    public static class UpnpItemHolder extends BaseViewHolder {

        public final Context context;
        public final BrowseViewModel3 viewModel;
        public final View cellLayout;
        public final TextView titleText;
        public final View coverView;

        @SuppressLint("ClickableViewAccessibility")
        public UpnpItemHolder(@NonNull Context context, @NonNull BrowseViewModel3 viewModel,
                              @NonNull ViewGroup parent, @LayoutRes int layoutRes) {
            super(context, parent, layoutRes);
            this.context = context;
            this.viewModel = viewModel;

            cellLayout = rootView.findViewById(ViewIds.cl_root);
            titleText = rootView.findViewById(ViewIds.tv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);
        }

        /**
         * Highlighting needs parentAdapter for the row count. Before the holder is attached,
         * colours are left unchanged.
         */
        public void bind(final MediaItem item, final int position) {
            if (parentAdapter != null && context != null) {
                boolean highlight = false;
                int selectedPosition = viewModel.getSortPosition(EBrowseSort.UPNP);
                int itemCount = parentAdapter.getItemCount();
                // Row positions count from the end of the sort list. For example, with 5 rows and
                // a sort position of 1, row 5 - 1 - 1 = 3 is highlighted.
                if ((itemCount - 1 - selectedPosition) == position) {
                    highlight = true;
                }

                @AttrRes int tempBgColor = ColorIds.settingCellColor;
                if (highlight) {
                    tempBgColor = ColorIds.selectedCellColor;
                }
                int bgColor = UiUtils.getThemeInt(context, tempBgColor);
                cellLayout.setBackgroundColor(bgColor);
                boolean isSupportHighlightTextColor = UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color);
                if (isSupportHighlightTextColor) {
                    @AttrRes int tempTextColor = ColorIds.settingCellTextFontColor;
                    if (highlight) {
                        tempTextColor = ColorIds.general_high_light_text_color;
                    }
                    ColorStateList textColorStateList = UiUtils.getThemeColorStateList(context, tempTextColor);
                    titleText.setTextColor(textColorStateList);
                }
            }

            // The title stays empty when no server UUID is configured or no matching device is
            // found.
            String name = "";
            if (item != null) {
                name = UiUtils.getDisplayTitle(context, item);
            } else {
                // no item: show the name of the configured server
                AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
                String serverUUID = appConfig.getServerUUID();
                if (!TextUtils.isEmpty(serverUUID)) {
                    // The saved device for the UUID is preferred. Failing that, the current server
                    // counts only if its id matches the UUID, ignoring case.
                    DeviceDetails device = appConfig.loadServerDevice(serverUUID);
                    if (device != null) {
                        name = device.model;
                    } else {
                        RendererController rendererController = RendererController.getInstance();
                        device = rendererController.getCurrentServer();
                        if (device != null && serverUUID.equalsIgnoreCase(device.id)) {
                            name = device.model;
                        }
                    }
                }
            }
            titleText.setText(name);

            // The item is passed through unchanged, so tapping the server row sends null to
            // selectSortItem.
            rootView.setOnClickListener(view -> viewModel.selectSortItem(EBrowseSort.UPNP, item));
            rootView.setOnTouchListener((view, event) -> {
                // Same gesture handling as the playlist rows: if startItemTouch refuses the touch,
                // ACTION_DOWN is consumed and the click is suppressed. Up, cancel and outside end
                // the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (viewModel.startItemTouch(EBrowseSort.UNSORTED, position)) {
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    } else {
                        coverView.setVisibility(View.GONE);
                        return true;
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction()
                        || MotionEvent.ACTION_CANCEL == event.getAction()
                        || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, position);
                }
                return false;
            });
        }

        @Override
        public void setItem(Object obj, int position) {
            // A null entry survives the cast and is bound as the server row.
            MediaItem item = (MediaItem) obj;
            bind(item, position);
        }

        /**
         * Gives every holder the same context and view model, with rows inflated from
         * view_holder_general_list.
         */
        public static class UpnpItemHolderFactory implements SortableAdapter.ViewHolderFactory {

            public final Context context;
            public final BrowseViewModel3 viewModel;

            public UpnpItemHolderFactory(@NonNull Context context, @NonNull BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public UpnpItemHolder createViewHolder(@NonNull ViewGroup parent) {
                return new UpnpItemHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
