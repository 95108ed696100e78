/*
 * Shows a list of per-server actions inside a settings pop-up dialog and carries out the chosen
 * action when a row is clicked. onActivityCreated builds the adapter, registers this fragment as
 * its callback and gives it the current server's friendly name. onViewCreated asks the Lumin
 * controller for the server name and about text. onListItemClick picks an action by row id: a
 * MinimServer rescan posted over HTTP on a worker thread, a background database update, a
 * confirmed reload or removal of the stored library, or an about page pushed onto the parent
 * dialog's child back stack. Several actions dismiss the parent SettingPopUpDialog, so this
 * fragment must be hosted as a child of that dialog.
 */
package streamplayer.setting;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvenia.LuminController;
import com.velvenia.SQLService;
import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import streamplayer.browse.BrowseViewController;
import streamplayer.browse.LoadingDialog;
import streamplayer.browse.ServerDBHelper;
import streamplayer.common.SyncRunnable;
import streamplayer.common.SyncRunnableListener;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class ServerOptionViewController extends ListFragment implements ServerOptionAdapter.ServerOptionInterface {
    private final String TAG = this.getClass().getName();

    /**
     * Created in onActivityCreated, so it is null before then; it holds the server friendly name
     * and is read back for the about text in onListItemClick.
     */
    private ServerOptionAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ServerOptionAdapter(getActivity());
        setListAdapter(adapter);
        adapter.setCallback(this);

        // Only when the controller has no current server and offline mode is on does this fall
        // back to the device stored in UPnP_Manager.CurrentServerData; if both give null, the
        // adapter keeps no name.
        DeviceData Server = LuminController.getInstance().getCurrentServer();
        if (Server == null) { // found no server
            if (BrowseViewController.offlineMode == true) {
                Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
            }
        }
        if (Server != null) {
            adapter.setServerFriendlyName(Server.getFriendlyName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime rather than through a generated R constant;
        // getIdentifier returns 0 when no such name exists.
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refresh the server name and about string
        if(LuminController.getInstance().IsLuminServer() == true){
            LuminController.getInstance().LuminServer_GetServerNameAction();
            LuminController.getInstance().LuminServer_GetAboutString(0);
        }

        // Lets focusable widgets inside rows take focus, so controls in a row can receive input as
        // well as the row click.
        getListView().setItemsCanFocus(true);
        LoadTheme();
    }

    /**
     * The divider and the list background use the same setting background colour, so the 1-pixel
     * divider blends into the background.
     */
    public void LoadTheme(){
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each branch matches one fixed row id. Any id not listed here falls to the final else
        // branch.
        if(id == 0x11FE4){
            // rescan the library
            DeviceData serverData = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
            if(serverData != null) {
                String model = serverData.getModelName();
                // Only one audio item's URI is used from this search, to learn the host and port
                // of the server's web endpoint.
                MediaObject[] IDList = LuminController.getInstance().SearchServer("0", "(upnp:class derivedfrom \"object.item.audioItem\")", 0, 1);
                // The rescan is sent only to a MinimServer that returned at least one audio item.
                // Otherwise nothing is sent and the dialog stays open.
                if (model.equalsIgnoreCase("MinimServer") && IDList != null && IDList.length > 0) {
                    try {
                        URL originalURL = new URL(IDList[0].getItemURI());
                        final URL newURL = new URL(originalURL.getProtocol(), originalURL.getHost(), originalURL.getPort(), "");// ask MinimServer to rescan on a background thread

                        // Network I/O runs on a new thread because Android does not allow it on
                        // the UI thread. The thread is not joined, so the dialog closes before the
                        // request finishes.
                        new Thread(new Runnable() {
                            public void run() {
                                HttpURLConnection con = null;
                                try {
                                    con = (HttpURLConnection) newURL.openConnection();
                                    con.setRequestMethod("POST");

                                    // The form body sub=Rescan is 10 ASCII characters, so
                                    // Content-Length is 10, and writeBytes, which writes the low
                                    // byte of each char, sends exactly those 10 bytes.
                                    String urlParameters = "sub=Rescan";
                                    con.setRequestProperty("Content-Transfer-Encoding", "8bit");
                                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                    con.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.length()));
                                    con.setRequestProperty("Content-Language", "en-US");

                                    // Must be set before getOutputStream, so the connection
                                    // accepts a request body.
                                    con.setDoOutput(true);

                                    //Send request
                                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                                    try {
                                        wr.writeBytes(urlParameters);
                                        wr.flush();
                                    } finally {
                                        wr.close();
                                    }

                                    // Reading the response code makes the request complete. The
                                    // code itself is ignored, and any failure is only printed.
                                    con.getResponseCode();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (con != null) {
                                        con.disconnect();
                                    }
                                }
                            }
                        }).start();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    ((SettingPopUpDialog) this.getParentFragment()).dismiss();
                }
            }
        }else if(id == 0x11FE6){
            // update the library database in the background
            SyncRunnable runinMain = new SyncRunnable(MainWindowController.mainWindow, new SyncRunnableListener() {
                @Override
                public void onRunOnUIThread() {
                    ((SettingPopUpDialog) ServerOptionViewController.this.getParentFragment()).dismiss();
                    UPnP_Manager.BackGroundUpdateDB(true);
                }
            });
            runinMain.startOnUiAndWait();
        }else if(id == 0x11FE5){
            // reload the library
            AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
            // The confirmation is built on the main window rather than inside the settings pop-up.
            // This lets it stay visible after the pop-up is dismissed right after show.
            ClearAlert.setMessage(MainWindowController.mainWindow.getResourcesString("AskReloadMusLib"));
            ClearAlert.setCancelable(true);
            ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("No"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("Yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The server is resolved again when Yes is pressed, from whatever
                    // UPnP_Manager.CurrentServerData holds at that moment.
                    DeviceData Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
                    LuminController.getInstance().LuminServer_GetServerStateAction();
                    // The UUID is copied into a final local, so the inner UI listener can use it.
                    final String UUID = Server.UUID;

                    SyncRunnable runinMain = new SyncRunnable(MainWindowController.mainWindow, new SyncRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            SettingPopUpDialog parentDialog = (SettingPopUpDialog) ServerOptionViewController.this.getParentFragment();
                            if (parentDialog != null) {
                                parentDialog.dismiss();
                            }

                            // Any earlier loading dialog is dismissed first, so the shared
                            // mLoadDialog field refers to a single visible dialog.
                            if (MainWindowController.mLoadDialog != null) {
                                MainWindowController.mLoadDialog.dismiss();
                            }

                            MainWindowController.mLoadDialog = new LoadingDialog();
                            MainWindowController.mLoadDialog.setStyle(1, 0);
                            // The dialog is not cancelable, so the spinner cannot be dismissed by
                            // the user while the database is being deleted.
                            MainWindowController.mLoadDialog.setCancelable(false);

                            MainWindowController.mLoadDialog.setTitle("Deleting Server DataBase...");
                            MainWindowController.mLoadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                            FragmentManager fragmentManager = MainWindowController.mainWindow.getFragmentManager();
                            MainWindowController.mLoadDialog.show(fragmentManager, "LoadingTag");

                            // The shared database helper is closed and the browse list cleared
                            // before ServerDBRemove deletes this server's stored data.
                            if (ServerDBHelper.getInstance(MainWindowController.mainWindow) != null) {
                                ServerDBHelper.getInstance(MainWindowController.mainWindow).close();
                            }

                            MainWindowController.mainWindow.browseViewController.dataStore.clearDataList();

                            SQLService.getInstance().ServerDBRemove(UUID);

                            UPnP_Manager.getInstance().ClearLastServer();
                        }
                    });

                    runinMain.startOnUiAndWait();

                    // Runs after the UI-thread block returns, so the same server is loaded again
                    // by UUID only after its stored data was removed.
                    UPnP_Manager.getInstance().LoadServer(Server.UUID);

                    dialog.cancel();
                }
            });
            ClearAlert.show();

            ((SettingPopUpDialog) this.getParentFragment()).dismiss();
        }else if(id == 0x11FE7){
            // remove the library
            AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
            ClearAlert.setMessage(MainWindowController.mainWindow.getResourcesString("AskRemoveMusLib"));
            ClearAlert.setCancelable(true);
            ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("No"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("Yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    DeviceData Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);

                    // Removal is guarded by ServerDBExist, so a server with no stored database
                    // goes straight to clearing its preferences.
                    if (SQLService.getInstance().ServerDBExist(Server.UUID))
                    {
                        SQLService.getInstance().ServerDBRemove(Server.UUID);
                    }
                    // Clears the SharedPreferences file named after the server UUID. commit writes
                    // it synchronously before the views are unloaded.
                    MainWindowController.mainWindow.getSharedPreferences(Server.UUID, Context.MODE_PRIVATE).edit().clear().commit();

                    // Views are unloaded and the data store emptied before UpdateTab, so the tabs
                    // are rebuilt from empty data.
                    MainWindowController.mainWindow.browseViewController.unloadAllView();

                    MainWindowController.mainWindow.browseViewController.unloadBrowseView();

                    MainWindowController.mainWindow.browseViewController.dataStore.clearDataList();

                    MainWindowController.mainWindow.browseViewController.dataStore.clearData();

                    MainWindowController.mainWindow.browseViewController.UpdateTab();

                    // The last-server record is cleared too, along with the database, preferences
                    // and views, so the removed server leaves no stored state behind.
                    UPnP_Manager.getInstance().ClearLastServer();

                    if (ServerDBHelper.getInstance(MainWindowController.mainWindow) != null)
                    {
                        ServerDBHelper.getInstance(MainWindowController.mainWindow).close();
                    }

                    dialog.cancel();
                }
            });
            ClearAlert.show();

            ((SettingPopUpDialog) this.getParentFragment()).dismiss();
        }else if(id == 0x11FE9){
            // Reads the about text from the list's adapter, the same ServerOptionAdapter as the
            // field, and passes it to the about page.
            String about = ((ServerOptionAdapter) getListView().getAdapter()).getAboutString();
            FragmentTransaction fragmentTransaction = this.getParentFragment().getChildFragmentManager().beginTransaction();
            // The page goes into the container named myFragmentHolder in the parent dialog's child
            // manager. Adding it to the back stack, under the localized About name, lets a later
            // popBackStack remove it.
            fragmentTransaction.add(MainWindowController.mainWindow.getResources().getIdentifier("myFragmentHolder", "id", MainWindowController.mainWindow.getPackageName()),new ServerAboutViewController(about),"ServerAboutViewController");
            fragmentTransaction.addToBackStack(MainWindowController.mainWindow.getResourcesString("About"));
            fragmentTransaction.commit();
        }else {
            // Pops the newest entry from the parent dialog's child back stack, stepping back one
            // page.
            this.getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Callback from the adapter registered in onActivityCreated. It updates the pop-up title with
     * the new name at once, then requests the server name from the controller again.
     */
    @Override
    public void SetServername(String NewName) {
        ((SettingPopUpDialog) this.getParentFragment()).UpdateTitle(NewName);
        LuminController.getInstance().LuminServer_GetServerNameAction();
    }
}
