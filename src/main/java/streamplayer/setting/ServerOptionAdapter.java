/*
 * Builds the per-server options list of a settings screen and binds the behaviour of each row.
 * reloadData picks the rows from the current server's model name, the browse view's offline and
 * remote flags, the server's search capability, the controller's server-kind check and stored
 * remote-access settings. Each row carries one of the id constants below. getView then wires the
 * editors, switches and the firmware radio group by row type and id, writing results to a
 * SharedPreferences file named after UPnP_Manager.CurrentServerData. onCheckedChanged finds the
 * radio row through the id that getView puts on its view.
 */
package streamplayer.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;

import java.util.Locale;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.SyncRunnable;
import streamplayer.common.SyncRunnableListener;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class ServerOptionAdapter extends SectionBaseAdapter implements RadioGroup.OnCheckedChangeListener
{

	/**
	 * Receives name changes made in the name editor.
	 */
	private ServerOptionInterface callback;
	/**
	 * AboutString decides whether the About row appears, and ServerFriendlyName fills the name
	 * editor. The setters do not rebuild rows, so reloadData must be called after them for the
	 * list to show the new values.
	 */
	private String AboutString = "";
	private String ServerFriendlyName = "";
	private final String TAG = getClass().getName();
    /**
     * Item ids for the option rows. They are passed to the add methods and read back through
     * getItemId in getView and onCheckedChanged; section and header rows use -1 instead.
     */
    public static final int MINIM_SERVER_RESCAN = 73700;
	public static final int RELOAD_LIBRARY		= 73701;
	public static final int UPDATE_LIBRARY		= 73702;
	public static final int REMOVE_LIBRARY		= 73703;
	public static final int UPNP_SEARCH_BUTTON	= 73704;
	public static final int LUMIN_ABOUT			= 73705;
	public static final int LUMIN_NAME			= 73706;
	public static final int LUMIN_FIRMWARE		= 73707;
    public static final int REMOTE_ACCESS       = 73708;
    public static final int REMOTE_HOST         = 73709;
    public static final int REMOTE_PORT         = 73710;

	/**
	 * reloadData runs here while AboutString and ServerFriendlyName are still empty, so the About
	 * row is absent and the name editor is blank until a later reload.
	 */
	public ServerOptionAdapter(Activity activity) {
		super(activity);

		reloadData();
	}

	public String getAboutString() 
	{
		return AboutString;
	}

	public void setAboutString(String aboutString) 
	{
		AboutString = aboutString;
	}
	
	public void setServerFriendlyName(String ServerName)
	{
		ServerFriendlyName = ServerName;
	}
	

	/**
	 * Clears all rows, re-adds them in display order, then notifies the list. It also runs from
	 * the remote-access switch, so rows appear and vanish as that setting changes.
	 */
	public void reloadData() {
		clearData();

        // The current server is loaded from its stored data, and the rescan row is added only when
        // its model name equals the string on the next check, ignoring case.
        DeviceData Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);
        if (Server != null) {
            String model = Server.getModelName();

            if (model != null && model.length() != 0) {
                if (model.equalsIgnoreCase("MinimServer")) {
                    addSectionItem("", -1);
                    addItem(MainWindowController.mainWindow.getResourcesString("MinimRescan"), MINIM_SERVER_RESCAN);
                }
            }
        }

		addSectionItem("", -1);
		if(BrowseViewController.offlineMode == false)
		{
			addItem(MainWindowController.mainWindow.getResourcesString("ReloadMusLib"), RELOAD_LIBRARY);
			addItem(MainWindowController.mainWindow.getResourcesString("UpdateMusLib"), UPDATE_LIBRARY);
		}
		else
		{
			// In offline mode the remote flag is read again from this server's preferences and
			// stored in the shared BrowseViewController.remoteMode, so each reload also refreshes
			// that flag. With remote access on, Update is offered alongside Remove.
			SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
			BrowseViewController.remoteMode = serverPref.getBoolean("REMOTE_SETTING_ENABLE", false);

			if(BrowseViewController.remoteMode)
			{
				addItem(MainWindowController.mainWindow.getResourcesString("UpdateMusLib"), UPDATE_LIBRARY);
				addItem(MainWindowController.mainWindow.getResourcesString("RemoveMusLib"), REMOVE_LIBRARY);
			}
			else 
			{
				addItem(MainWindowController.mainWindow.getResourcesString("RemoveMusLib"), REMOVE_LIBRARY);
			}
		}
		

		// The search switch is shown only when the controller reports a non-empty search
		// capability string.
		String SearchString = LuminController.getInstance().GetServerSearchCapability();
		if(SearchString != null && SearchString.length() > 0)
		{
			addSectionItem("", -1);
			addSwitchItem("UPnP " + MainWindowController.mainWindow.getResourcesString("Upnpsearch"), UPNP_SEARCH_BUTTON);
		}

		// The About, name and firmware rows appear only when the controller's server-kind check
		// passes. The About row also needs a non-empty AboutString.
		if(LuminController.getInstance().IsLuminServer())
		{
            if (AboutString.length() > 0) {
                addSectionItem("", -1);
                addItem(MainWindowController.mainWindow.getResourcesString("About"), LUMIN_ABOUT);
            }

			addSectionItem("LUMIN " + MainWindowController.mainWindow.getResourcesString("Name"), -1);
			addEditItem(ServerFriendlyName, LUMIN_NAME);

			addSectionItem(MainWindowController.mainWindow.getResourcesString("CheckFirmware"), -1);
			addRadioItem("firmware",LUMIN_FIRMWARE);
		}

        // The remote access switch is always shown. The host and port editors follow it only when
        // REMOTE_SETTING_ENABLE is true, showing an empty host and port 0 when nothing is stored.
        addSectionItem("", -1);
        addSwitchItem(MainWindowController.mainWindow.getResourcesString("RemoteAccess"), REMOTE_ACCESS);

        SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
        boolean enabled = serverPref.getBoolean("REMOTE_SETTING_ENABLE", false);
        String remoteHost = serverPref.getString("REMOTE_SETTING_HOST", "");
        int remotePort = serverPref.getInt("REMOTE_SETTING_PORT", 0);

        if (enabled) {
            addHeaderItem(MainWindowController.mainWindow.getResourcesString("RemoteHost"), -1);
            addEditItem(remoteHost, REMOTE_HOST);

            addHeaderItem(MainWindowController.mainWindow.getResourcesString("RemotePort"), -1);
            // The port is formatted with Locale.US so the digits are ASCII and parse back with
            // Integer.parseInt in the port editor.
            addEditItem(String.format(Locale.US, "%d", remotePort), REMOTE_PORT);
        }
        notifyDataSetChanged();
	}

	/**
	 * Lets the base class build or reuse the row view, then attaches behaviour by row type and
	 * item id. Because views are reused, listeners are set again on every bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		int rowType = getItemViewType(position);

		int id = (int) getItemId(position);

		// The preferences file is named by UPnP_Manager.CurrentServerData, the same value used to
		// load the current server in reloadData, so these settings are kept per current server.
		SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE); 
		
		switch(rowType)
		{
		case TYPE_RADIO:
		{
			RadioGroup radioGroupView = (RadioGroup) v.findViewById(RADIO_CONTAINER);
			if(radioGroupView != null)
			{
				// The row view takes the item id so onCheckedChanged can read it from the radio
				// group's parent. This needs the group to be a direct child of v.
				v.setId(id);
				
				if(id == LUMIN_FIRMWARE)
				{
					boolean enabled = serverPref.getBoolean("RENDERER_CHECK_NEW_FIRMWARE", true);

					createRadioCell(radioGroupView, new String[] {MainWindowController.mainWindow.getResourcesString("Yes"), 
							MainWindowController.mainWindow.getResourcesString("No")});
	
					// The index doubles as the checked button id: 0 for Yes and 1 for No, matching
					// checkedId == 0 in onCheckedChanged. A missing preference counts as enabled,
					// so Yes is shown.
					int index = 0;
					if(!enabled)
					{
						index = 1;
					}
					// The check is made before this adapter becomes the listener, so restoring the
					// stored choice on bind does not start a firmware check.
					radioGroupView.check(index);
					radioGroupView.setOnCheckedChangeListener(this);
				}
			}
		}
		break;
		case TYPE_EDITTEXT:
			// Edit rows are the EditText themselves, so v is cast directly.
			if(id == LUMIN_NAME)
			{
				v.setId(id);
				
				((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT);
				((EditText) v).setImeOptions(EditorInfo.IME_ACTION_DONE);
				((EditText) v).setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
					{
						boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId ==  EditorInfo.IME_ACTION_NEXT) {
                            
                            String NewName = v.getText().toString().trim();
                            // On Done or Next, trimmed text that is non-empty and differs from the
                            // current name is sent to the server and passed to the callback. The
                            // row data found by the name row's id is also updated so a rebind
                            // shows it. For example, "  Den " becomes "Den".
                            if(!NewName.equals(ServerFriendlyName) && !NewName.isEmpty())
                            {
                                ServerFriendlyName = NewName;
                                LuminController.getInstance().LuminServer_SetServerNameAction(ServerFriendlyName);
                                callback.SetServername(ServerFriendlyName);	
                                
                                int Pos = mId.indexOf(LUMIN_NAME);
                                mData.set(Pos, ServerFriendlyName);
                            } 

                            // The field is always reset to the kept name, so blank or unchanged
                            // input reverts to it.
                            v.setText(ServerFriendlyName);
                            MainWindowController.mainWindow.KeyboardHide(v);
                            v.clearFocus();

							handled = true;
                        }
						
						return handled;
					}
				});

			}
            else if (id == REMOTE_HOST) {
                v.setId(id);
                final int ItemPosition = position;

                ((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT);
                ((EditText) v).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) v).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View v, boolean hasFocus)
                    {
                        // On focus the cursor moves to the end of the text; if the field has lost
                        // focus 200 ms later, it requests focus back.
                        if(hasFocus) {
                            final EditText et = (EditText)v;
                            et.setSelection(et.getText().length());

                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!et.hasFocus()) {
                                        et.requestFocus();
                                    }
                                }
                            }, 200);
                        }
                    }
                });
                ((EditText) v).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId ==  EditorInfo.IME_ACTION_NEXT) {
                            String NewName = v.getText().toString().trim();
                            // A non-empty trimmed host is stored with apply, which writes in the
                            // background, and mirrored into the row data at the position captured
                            // at bind time. Empty input keeps the stored host.
                            if(NewName.length() > 0)
                            {
                                SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
                                serverPref.edit().putString("REMOTE_SETTING_HOST", NewName).apply();
                                mData.set(ItemPosition, NewName);
                            }
                            MainWindowController.mainWindow.KeyboardHide(v);
                            v.clearFocus();

                            handled = true;
                        }

                        return handled;
                    }
                });

            }
            else if (id == REMOTE_PORT) {
                v.setId(id);
                final int ItemPosition = position;

                ((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT);
                ((EditText) v).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) v).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View v, boolean hasFocus)
                    {
                        if(hasFocus) {
                            final EditText et = (EditText)v;
                            et.setSelection(et.getText().length());

                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!et.hasFocus()) {
                                        et.requestFocus();
                                    }
                                }
                            }, 200);
                        }
                    }
                });
                ((EditText) v).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId ==  EditorInfo.IME_ACTION_NEXT) {

                            String NewName = v.getText().toString().trim();

                            boolean Err = false;
                            try {
                                // Only whole numbers from 0 to 65535 are stored. For example,
                                // "8080" is saved, while "70000" or "abc" set Err and show the
                                // alert. The input type is plain text, so parsing is what rejects
                                // non-digits.
                                int RemotePort = Integer.parseInt(NewName);

                                if ((RemotePort < 0) || (RemotePort > 65535)) {
                                    Err = true;
                                } else {
                                    SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
                                    serverPref.edit().putInt("REMOTE_SETTING_PORT", RemotePort).apply();
                                    mData.set(ItemPosition, String.format(Locale.US, "%d", RemotePort));
                                }

                                // The keyboard is hidden only when parsing succeeded, including
                                // for out-of-range numbers.
                                MainWindowController.mainWindow.KeyboardHide(v);
                            } catch(NumberFormatException nfe) {
                                Err = true;
                                nfe.printStackTrace();
                            }

                            if (Err) {
                                AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
                                ClearAlert.setMessage("Invalid input port");
                                ClearAlert.setCancelable(true);
                                ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            dialog.cancel();
                                        }
                                    }
                                );
                                ClearAlert.show();
                            }
                            v.clearFocus();

                            handled = true;
                        }

                        return handled;
                    }
                });

            }
			break;
		case TYPE_SWITCH:
		{
			Switch cellSwitch = (Switch) v.findViewById(SWITCH_CONTAINER);
			if(cellSwitch != null)
			{
				v.setId(id);
				
				if(id == UPNP_SEARCH_BUTTON)
				{
					// Search defaults to off, as in the browse view. The new value is written
					// before UpdateSearchFilter runs so the filter sees it.
					boolean enabled = serverPref.getBoolean("SEARCH_ON_OFF_KEY", false);
					cellSwitch.setChecked(enabled);
					cellSwitch.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE); 
							serverPref.edit().putBoolean("SEARCH_ON_OFF_KEY", ((Switch) v).isChecked()).commit();
							MainWindowController.mainWindow.browseViewController.UpdateSearchFilter(false);
						}
					});
				} 
                else if (id == REMOTE_ACCESS) {
                    boolean remoteEnabled = serverPref.getBoolean("REMOTE_SETTING_ENABLE", false);
                    cellSwitch.setChecked(remoteEnabled);
                    cellSwitch.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
                            // commit writes synchronously, so the reloadData below already reads
                            // the new value and adds or removes the host and port rows. In offline
                            // mode it also changes the library rows through remoteMode.
                            serverPref.edit().putBoolean("REMOTE_SETTING_ENABLE", ((Switch) v).isChecked()).commit();

                            // reloadData is run through SyncRunnable on the UI thread, and
                            // startOnUiAndWait is used so the click handler waits for it.
                            SyncRunnable actionRunnable = new SyncRunnable(MainWindowController.mainWindow, new SyncRunnableListener() {
                                @Override
                                public void onRunOnUIThread() {
                                    reloadData();
                                }
                            });
                            actionRunnable.startOnUiAndWait();
                        }
                    });
                }
			}
		}
		break;
		default:
			break;
		}
		return v;
	}

	/**
	 * Only the firmware radio row is handled. Its id comes from the parent view that getView
	 * labelled; -1 means there is no usable parent, so nothing is written.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		int id = -1;
		ViewParent view = group.getParent();
		if(view instanceof View)
		{
			id = ((View) view).getId();
		}
		
		if(id != -1)
		{
			SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = serverPref.edit();

			switch(id)
			{
			case LUMIN_FIRMWARE:
				{
					// Yes (checkedId 0) stores true, copies RENDERER_CURRENT_FIRMWARE (default -1)
					// into RENDERER_NEW_FIRMWARE through a separate editor committed at once, sets
					// the server update state to 1 and starts the firmware check thread. No stores
					// false and resets RENDERER_UPDATE_STATE to 0.
					editor.putBoolean("RENDERER_CHECK_NEW_FIRMWARE", (checkedId == 0));
					
					if(checkedId == 0)
					{
						int CurrentVersion = serverPref.getInt("RENDERER_CURRENT_FIRMWARE", -1);
						serverPref.edit().putInt("RENDERER_NEW_FIRMWARE", CurrentVersion).commit();
						UPnP_Manager.getInstance().ServerUpdateState(1);
						UPnP_Manager.getInstance().ServerCheckFirmwareThread();
					}
					else
					{
						editor.putInt("RENDERER_UPDATE_STATE", 0);
					}
					
				}
				// The check flag and update state held in editor are committed only here, after
				// the firmware check has been started.
				editor.commit();
				break;
			}
		}
	}
	
	/**
	 * Receives the new server name after the name editor has sent it to the server.
	 */
	public interface ServerOptionInterface
	{
		public void SetServername(String Servername);
	}
	
	/**
	 * Must be called before the name row is edited, since the editor listener calls the callback
	 * without a null check.
	 */
	public void setCallback(ServerOptionInterface callback)
	{
		this.callback = callback;
	}
}
