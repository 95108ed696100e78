/*
 * Shows a server's about information as a list and offers a confirmed factory reset of the server
 * database. onCreateView binds the views, gets the view model, passes the uuid and about text from
 * the arguments to it and builds the rows. onResume then subscribes to two LiveData values, and
 * onPause unsubscribes. A change on serverAddressesLive rebuilds the rows and posts null back. A
 * true on currentServerLive opens a yes/no dialog whose Yes button calls restartServer. That
 * dialog is held in resetDialog, which the observer, the dialog's dismiss listener and
 * onDestroyView all read and clear.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.StringResources;
import app.resource.ViewIds;
import app.resource.BoolIds;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.settings.ServerSettingsViewModel2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.drataro.upnpcontroller.widget.MultiTypeAdapter;

import app.renderer.RendererController;

import app.device.DeviceDetails;
import app.device.DeviceFilter;

import java.util.ArrayList;

import util.log.UiUtils;

import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Step;
import app.settings.model.Track2;

public class AboutFragment2 extends Fragment
{
    /**
     * This is the complete list of supported state of factory reset in different
     * states
     */
    public enum SupportLevel
    {
        /**
         * Totally not support factory reset
         */
        NOT_SUPPORT,
        /**
         * Support factory reset in some version
         */
        SOME_VER_SUPPORT,
        /**
         * Totally support factory reset
         */
        TOTALLY_SUPPORT
    }

    public static final String TAG = AboutFragment2.class.getName();
    private RecyclerView listView;
    /**
     * The same instance is cleared and refilled by initViewData rather than replaced, so it can be
     * final.
     */
    private final ArrayList items = new ArrayList<>();
    private ImageView backButton;
    private TextView titleView;
    private ServerSettingsViewModel2 viewModel;
    /**
     * Non-null only while a reset dialog exists; ResetObserver checks it so repeated true values
     * open at most one dialog, and the dismiss listener sets it back to null.
     */
    private AlertDialog resetDialog;

    /**
     * To get the observer for reset server
     */
    static class ResetObserver implements Observer<Boolean>
    {
        /**
         * Held so this static observer can reach the fragment's context, view model and dialog
         * field.
         */
        private final AboutFragment2 fragment;

        ResetObserver(AboutFragment2 f)
        {
            super();
            fragment = f;
        }

        @Override
        public void onChanged(Boolean state)
        {
            // Without a context the fragment is detached, so no dialog can be built and the value
            // is dropped.
            Context context = fragment.getContext();
            if (context == null)
                return;

            // Only Boolean.TRUE opens the dialog; false or null goes to the else branch and closes
            // any dialog already open.
            if (state == Boolean.TRUE)
            {
                if (fragment.resetDialog == null)
                {
                    int style = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,style);
                    builder.setTitle(StringResources.warning);
                    builder.setMessage(StringResources.server_factory_reset);
                    builder.setCancelable(true);
                    // A null listener still closes the dialog on No, which runs the dismiss
                    // listener set below.
                    builder.setNegativeButton(StringResources.no, null);
                    builder.setPositiveButton(StringResources.yes, new ResetConfirmListener(this));
                    fragment.resetDialog = builder.create();
                    // Closing by Yes, No, back or the else branch clears the field and posts null,
                    // so the true value is not delivered again when the observer is re-registered
                    // on resume.
                    fragment.resetDialog.setOnDismissListener(dialog ->{
                        fragment.resetDialog = null;
                        fragment.viewModel.currentServerLive.postValue(null);
                    });
                    fragment.resetDialog.show();
                }
            }
            else
            {
                if (fragment.resetDialog != null)
                {
                    fragment.resetDialog.dismiss();
                }
            }
        }
    }

    /**
     * To get the onClick listener for pressing yes in reset dialog
     */
    static class ResetConfirmListener implements DialogInterface.OnClickListener
    {
        private final ResetObserver observer;

        ResetConfirmListener(ResetObserver o)
        {
            super();
            observer = o;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Reached only from the dialog's Yes button; the dialog then closes and its dismiss
            // listener resets currentServerLive.
            observer.fragment.viewModel.restartServer();
        }
    }

    /**
     * observer to handle the states of about
     */
    private final Observer<Boolean> aboutObserver =new Observer<Boolean>()
    {
        @Override
        public void onChanged(Boolean state)
        {
            // Null is the value this observer posts itself after a rebuild, so ignoring it stops
            // the rebuild from repeating.
            if (state == null)
                return;


            initViewData();
            updateAdapter();
            // Clearing the value means that re-registering in onResume delivers null, which is
            // ignored, so the rows are rebuilt only when new addresses arrive.
            viewModel.serverAddressesLive.postValue(null);
        }
    };
    /**
     * observer to get notifications for resetting server
     */
    private final Observer<Boolean> resetObserver = new ResetObserver(this);

    /**
     * initialize the variable and configure the view
     */
    private void config(@Nullable Bundle savedInstanceState)
    {
        // read arguments for server uuid and server address
        readArguments();
        // initialize view data
        initViewData();
        // update menu list adapter
        updateAdapter();
        titleView.setText(StringResources.about);
        backButton.setOnClickListener(v ->  viewModel.openServerAbout());
    }

    /**
     * To find view elements
     *
     * @param view   rootview
     */
    private void findView(View view)
    {
        titleView = view.findViewById(ViewIds.tv_title);
        backButton = view.findViewById(ViewIds.iv_back);
        listView = view.findViewById(ViewIds.rv_list);
    }


    /**
     * To read the arguments passed to this fragment
     */
    private void readArguments()
    {
        // Without arguments the view model keeps whatever uuid and addresses it already had.
        Bundle args = getArguments();
        if (args == null)
            return;

        // These keys must match the ones written by newInstance.
        String uuid = args.getString("ID_KEY");
        String about = args.getString("ABOUT_KEY");

        viewModel.setServerUuid(uuid);
        viewModel.setServerAddresses(about);
    }

    /**
     * Initialize the datasource for about info.
     */
    private void initViewData()
    {
        // Each call rebuilds the rows from scratch, starting with a Request row with empty text at
        // the top.
        items.clear();

        items.add(new Request(""));

        // A null address list leaves only that top row, and the reset rows are skipped as well
        // because the method returns before them.
        ArrayList<String> server_about_list = viewModel.getServerAddresses();
        if (server_about_list == null)
        {
            return;
        }

        for (String element : server_about_list)
        {
            // Each entry is split at its first tab. For example, "Firmware\t1.2.3" gives the title
            // "Firmware" and the value "1.2.3", and any further tabs stay in the value. An entry
            // with no tab becomes a plain MenuItem of the whole string.
            int index = element.indexOf("\t");
            if (index >= 0)
            {
                String title = element.substring(0, index);
                String about_data = element.substring(index+1);
                items.add(new Track2(title, about_data));

                // The release-note item goes right after a row titled exactly "Release date", and
                // only when shouldShowReleaseNote allows it.
                if (title.equals("Release date") && shouldShowReleaseNote())
                {
                    items.add(new MenuItem(StringResources.setting_release_note, () -> viewModel.openServerReleaseNotes()).setSelected());
                }

                // The firmware value is handed to the view model inside the loop, so it is set
                // before the support check below calls isServerVersionSupported.
                if (title.equals("Firmware"))
                {
                    viewModel.setServerVersion(about_data);
                }
            }
            else
            {
                items.add(new MenuItem(element));
            }
        }

        // NOT_SUPPORT adds nothing here; SOME_VER_SUPPORT also needs the view model's version
        // check to pass.
        SupportLevel support_level = getSupportLevel();
        if (support_level == SupportLevel.TOTALLY_SUPPORT
                || (support_level == SupportLevel.SOME_VER_SUPPORT
                 && viewModel.isServerVersionSupported()))
        {
            // A spacer row comes first, then the reset item, whose action calls
            // publishCurrentServer.
            items.add(new Step(15));
            items.add(new MenuItem(StringResources.press_and_hold_to_reset_database).setAction(() -> viewModel.publishCurrentServer()));
        }
    }


    private void updateAdapter()
    {
        // A SortableAdapter already on the list only receives the rows. Otherwise a
        // MultiTypeAdapter with the default view-holder factories and a vertical linear layout are
        // installed, which is skipped when there is no context.
        RecyclerView.Adapter adapter = listView.getAdapter();
        if (adapter instanceof SortableAdapter)
        {
            SortableAdapter sortable = (SortableAdapter) adapter;
            sortable.setItems(items);
        }
        else
        {
            Context context = getContext();
            if (context != null)
            {
                adapter = new MultiTypeAdapter(items, UiUtils.createAdapterFactoryMap(context));
                listView.setAdapter(adapter);
                listView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    private void resumeViewModel()
    {
        // Both observers are registered here and removed in pauseViewModel, so they run only while
        // the fragment is resumed. LiveData hands each one the current value on registration, so a
        // pending true opens the dialog again.
        viewModel.serverAddressesLive.observe(this, aboutObserver);
        viewModel.currentServerLive.observe(this, resetObserver);

    }
    private void pauseViewModel()
    {
        viewModel.serverAddressesLive.removeObserver(aboutObserver);
        viewModel.currentServerLive.removeObserver(resetObserver);
    }

    private void setupViewModel()
    {
        // The view model is scoped to this fragment, so the same instance is returned when the
        // view is recreated.
        viewModel = new ViewModelProvider(this).get(ServerSettingsViewModel2.class);
    }

    /**
     * To check the current support level of factory reset.
     *
     * @return  The support level
     */
    public SupportLevel getSupportLevel()
    {
        // The checks run in order, and the first one that fails returns NOT_SUPPORT: no context,
        // the resource flag off, no current renderer, or a renderer that DeviceFilter does not
        // permit. A permitted classic-vendor renderer gives SOME_VER_SUPPORT, and any other
        // permitted renderer gives TOTALLY_SUPPORT.
        Context context = getContext();
        if (context == null)
            return SupportLevel.NOT_SUPPORT;

        int k = BoolIds.setting_support_factory_reset;
        boolean value = context.getResources().getBoolean(k);
        if (!value)
            return SupportLevel.NOT_SUPPORT;

        RendererController controller = RendererController.getInstance();
        DeviceDetails renderer = controller.getCurrentRenderer();
        if (renderer == null)
            return SupportLevel.NOT_SUPPORT;

        if (!DeviceFilter.isPermitted(renderer))
            return SupportLevel.NOT_SUPPORT;

        if (DeviceFilter.isClassicVendor(renderer))
            return SupportLevel.SOME_VER_SUPPORT;

        return SupportLevel.TOTALLY_SUPPORT;
    }

    /**
     * To check if show release note menu item
     *
     * @return true - release note option will be showed
     */
    public boolean shouldShowReleaseNote()
    {
        // True only when a context exists, the resource flag is on and DeviceFilter permits the
        // current renderer; unlike getSupportLevel, the vendor makes no difference.
        Context context = getContext();
        if (context == null)
            return false;

        int k = BoolIds.setting_support_show_release_note;
        boolean value = context.getResources().getBoolean(k);
        if (!value)
            return false;

        RendererController controller = RendererController.getInstance();
        DeviceDetails renderer = controller.getCurrentRenderer();
        if (renderer == null)
            return false;

        if (DeviceFilter.isPermitted(renderer))
            return true;

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragment_setting, container, false);
        // findView must run before config, which sets the title and click listener, and
        // setupViewModel must also run before it, because readArguments and initViewData use the
        // view model.
        findView(view);
        setupViewModel();
        config(savedInstanceState);
        return view;
    }

    /**
     * To create the fragment instance
     *
     * @param server_uuid server uuid
     * @param server_about server about info
     */
    public static AboutFragment2 newInstance(String server_uuid, String server_about)
    {
        AboutFragment2 fragment = new AboutFragment2();
        // The values travel in the arguments Bundle, so they are restored with the fragment and
        // read back by readArguments under the same keys.
        Bundle args = new Bundle();

        args.putString("ID_KEY", server_uuid);
        args.putString("ABOUT_KEY", server_about);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseViewModel();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeViewModel();
    }

    @Override
    public void onDestroyView()
    {
        if (resetDialog != null)
        {
            // Closed without its dismiss listener, so currentServerLive keeps its true and the
            // dialog opens again when the new view resumes.
            resetDialog.setOnDismissListener(null);
            resetDialog.dismiss();
            resetDialog = null;
        }
        super.onDestroyView();
    }
}
