/*
 * Shows a dialog listing the Amazon sort entries from the activity-scoped BrowseViewModel3 in
 * reverse order, with the selected entry highlighted. onCreateView finds the RecyclerView, obtains
 * the view model and then builds the list, so config relies on viewModel already being set. Each
 * row is an AmazonItemHolder made by AmazonHolderFactory. A tap asks the view model to select that
 * item, and touch down and release are reported through startItemTouch and endItemTouch. The
 * stateSaved flag is set in onSaveInstanceState and cleared in onCreateView and onResume, which
 * lets onDismiss tell a real close from a recreation.
 */
package app.browse;

import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ColorIds;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.Collections;

import util.log.UiUtils;

import app.model.SubscriptionType;

import app.browse2.MediaItem;

import app.NowPlayingState;

import app.browse3.BrowseViewModel3;

/**
 * Amazon sort list taken from the activity-scoped BrowseViewModel3. showAmazonHistoryListPopUp is true while the
 * dialog is open and false after a real dismiss.
 */
public class GeneralListDialog2 extends ImmersiveDialogFragment {

    public static final String TAG = "n1.w0";

    public BrowseViewModel3 viewModel;
    public RecyclerView listView;
    // Set once the instance state has been saved, so a dismiss caused by recreation is ignored.
    public boolean stateSaved;

    /**
     * Resets the view model state and posts true before filling the list. The list is reversed so
     * the last sort entry is shown first, and bind depends on that order when it maps the selected
     * sort position to a row. The adapter and layout manager are set only when a Context is
     * available; without one the list stays empty.
     */
    private void config(final Bundle savedInstanceState) {
        viewModel.resetState();
        NowPlayingState.getInstance().showAmazonHistoryListPopUp.postValue(true);
        ArrayList<MediaItem> list = viewModel.getSortList(EBrowseSort.AMAZON);
        Collections.reverse(list);
        Context country = getContext();
        if(country != null) {
            listView.setAdapter(new SortableAdapter<MediaItem>(list, new AmazonItemHolder.AmazonHolderFactory(country, viewModel)));
            listView.setLayoutManager(new LinearLayoutManager(country));
        }
    }

    private void findView(final View country){
        listView = country.findViewById(ViewIds.rv_list);
    }

    /**
     * The activity is the ViewModelStoreOwner, so every fragment of that activity that asks for
     * BrowseViewModel3 gets this same instance. If getActivity returns null, viewModel is left
     * unset, and config assumes it is set.
     */
    private void setupViewModel(){
        FragmentActivity ctx = getActivity();
        if(ctx != null) {
            viewModel = new ViewModelProvider(ctx).get(BrowseViewModel3.class);
        }
    }

    /**
     * requestFeature has to run before the dialog's content is set, which is why the title bar is
     * removed here rather than after the view is created.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window win = dialog.getWindow();
        if(win != null){
            win.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.dialog_general_list, container, false);
        stateSaved = false;
        findView(v);
        setupViewModel();
        config(savedInstanceState);
        return v;
    }

    /**
     * The view model is reset both when the dialog opens (in config) and on a real close, so each
     * showing starts from a reset state.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(!stateSaved){
            viewModel.resetState();
            NowPlayingState.getInstance().showAmazonHistoryListPopUp.postValue(false);
        }
    }

    /**
     * The fragment can return to the foreground after a state save without being recreated, so the
     * flag is cleared here; a later dismiss then counts as real.
     */
    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Row holder for one list entry. It keeps the Context and the shared view model so that
     * binding can read the selected position and the subscription type, and so that clicks and
     * touches can report back.
     */
    public static class AmazonItemHolder extends BaseViewHolder {

        public final Context context;
        public final BrowseViewModel3 viewModel;
        public final View coverView;
        public final View cardRoot;
        public final TextView dataText;

        public AmazonItemHolder(final Context context, final BrowseViewModel3 viewModel, final ViewGroup parent, final int layoutId){
            super(context, parent, layoutId);
            this.context = context;
            this.viewModel = viewModel;
            cardRoot = rootView.findViewById(ViewIds.cl_root);
            dataText = rootView.findViewById(ViewIds.tv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);
        }

        /**
         * Example of the highlight: with 5 rows and a sort position of 1, p2 is 5 - 1 - 1 = 3, so
         * the row at adapter position 3 gets selectedCellColor and every other row gets
         * settingCellColor. The text colour changes only when the theme flag
         * support_high_light_text_color is true.
         */
        public void bind(MediaItem item, final int position){
            if(parentAdapter != null && context != null) {
                int p1 = viewModel.getSortPosition(EBrowseSort.AMAZON);
                // The list is shown reversed, so the selected position is counted from the end.
                int p2 = parentAdapter.getItemCount() - 1 - p1;
                cardRoot.setBackgroundColor(UiUtils.getThemeInt(context, p2 == position ? ColorIds.selectedCellColor : ColorIds.settingCellColor));

                if(UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                    dataText.setTextColor(UiUtils.getThemeColorStateList(context,
                            p2 == position ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor));
                }
            }

            // The subscription-based name is only a fallback for a null item; a non-null item
            // always replaces it with its display title. When both the context and the item are
            // null, the text is an empty string.
            String name = "";
            if(context != null){
                SubscriptionType type = viewModel.getAmazonSubscription();
                if(type == SubscriptionType.FREE){
                    name = context.getString(StringResources.amazon_music_free);
                } else if(type == SubscriptionType.AMAZON_PRIME){
                    name = context.getString(StringResources.amazon_music_prime);
                } else if(type == SubscriptionType.UNLIMITED){
                    name = context.getString(StringResources.amazon_music_unlimited);
                } else if(type == SubscriptionType.STANDARD) {
                    name = context.getString(StringResources.amazon_music_standard);
                } else {
                    name = context.getString(StringResources.amazon);
                }
            }
            if(item != null){
                name =  UiUtils.getDisplayTitle(context, item);
            }
            dataText.setText(name);
            // Both listeners are set again on every bind, replacing the ones from earlier binds,
            // so a recycled row reports its current item and position.
            rootView.setOnClickListener(v -> {
                viewModel.selectSortItem(EBrowseSort.AMAZON, item);
            });

            rootView.setOnTouchListener((v, e) -> {
                // If startItemTouch accepts, the cover shows and returning false lets the normal
                // click run. If it refuses, the cover hides and consuming DOWN keeps the click
                // from firing.
                if(e.getAction() == MotionEvent.ACTION_DOWN){
                    if(viewModel.startItemTouch(EBrowseSort.UNSORTED, position)){
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    }
                    coverView.setVisibility(View.GONE);
                    return true;
                }
                else if(MotionEvent.ACTION_UP == e.getAction() ||
                        MotionEvent.ACTION_CANCEL == e.getAction() ||
                        MotionEvent.ACTION_OUTSIDE == e.getAction()){
                    // UP, CANCEL and OUTSIDE each end the touch started on DOWN. Falling through
                    // to return false leaves the event to the normal click handling.
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, position);
                }
                return false;
            });
        }

        /**
         * Called by the adapter for each row; the cast assumes every item in the list is a
         * MediaItem.
         */
        @Override
        public void setItem(Object item, int position) {
            bind((MediaItem) item, position);
        }

        /**
         * Builds each row with the view_holder_general_list layout. The one Context and view model
         * passed to the factory are shared by every row it creates.
         */
        public static class AmazonHolderFactory implements SortableAdapter.ViewHolderFactory<AmazonItemHolder> {

            public final Context context;
            public final BrowseViewModel3 viewModel;

            public AmazonHolderFactory(final Context context, final BrowseViewModel3 viewModel){
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public AmazonItemHolder createViewHolder(final ViewGroup parent) {
                return new AmazonItemHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
