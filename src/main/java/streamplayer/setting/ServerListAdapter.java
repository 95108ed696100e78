/*
 * Builds a one-section list of media servers for a settings screen. Servers currently reported by
 * the controller come first, followed by servers saved under the app's "/Server" storage folder
 * that are not online. Each row's item id is the server's index in FullServerList, so getData maps
 * a tapped position back to a DeviceData. getView greys the names of offline servers and loads
 * each server's icon from its icon URL.
 */
package streamplayer.setting;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import streamplayer.common.RecyclingImageView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import util.log.DisplayUtils;
import streamplayer.util.ImageFetcher;

public class ServerListAdapter extends SectionBaseAdapter {
	
    /**
     * Row ids are indexes into this list, so its order must match the order in which reloadData
     * adds rows.
     */
    private ArrayList<DeviceData> FullServerList = null;
    /**
     * Holds the UUIDs of the saved servers that were appended because no online server matched
     * them; getView uses it to pick the disabled text colour.
     */
    private ArrayList<String> OfflineserverList = null;
	private final String TAG = getClass().getName();

	public ServerListAdapter(Activity activity) {
		super(activity);
		
		reloadData();
	}

	/**
	 * Rebuilds both lists and all rows from scratch. For example, online A and B plus saved
	 * entries for b and C give rows A, B, C with only C marked offline, because UUIDs are compared
	 * ignoring case.
	 */
	public void reloadData() {
		clearData();

		if(null == FullServerList)
		{
			FullServerList = new ArrayList<DeviceData>();
		}
		
		if(null == OfflineserverList)
		{
			OfflineserverList = new ArrayList<String>();
		} 
		
		FullServerList.clear();
		OfflineserverList.clear();

        DeviceData[] serverList = LuminController.getInstance().getServerList();
        if (null != serverList) {
            FullServerList.addAll(Arrays.asList(serverList));
        }

        File plistPath = DisplayUtils.getStorageFile(MainWindowController.mainWindow, "/Server");
        if(plistPath.exists())
        {
        	String OfflineList[] = plistPath.list();
        	for(String UUID : OfflineList)
        	{
        		DeviceData Item = UPnP_Manager.LoadServerDevice(UUID);
                if(Item != null && Item.getUUID() != null)
                {
                	boolean IsOnline = false;
                	for(DeviceData Dummy : FullServerList)
                	{
                		if(Item.getUUID().equalsIgnoreCase(Dummy.getUUID()))
                		{
                			IsOnline = true;
                			break;
                		}
                	}
                	
                	if(!IsOnline)
                	{
                		FullServerList.add(Item);
                		OfflineserverList.add(Item.getUUID());
                	}
                }
        	}
        }

		
		// With no servers, no section header is added and the list stays empty.
		if (FullServerList.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		
		addSectionItem("", -1);
		String FriendlyName = "";
		for(int i = 0; i < FullServerList.size(); i++)
        {
            FriendlyName = FullServerList.get(i).getFriendlyName();
            addIconTextItem(FriendlyName, i);
        }

		notifyDataSetChanged();
	}
	
	public DeviceData getData(int position)
	{
		// The header was added with id -1 and each server row with its list index, so the range
		// check makes header positions return null.
		int DatePos = (int) getItemId(position);

		DeviceData mData = null;
		if(DatePos > -1 && DatePos < FullServerList.size())
		{
			mData = FullServerList.get(DatePos);
		}
		return mData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);

		int rowType = getItemViewType(position);

		switch (rowType) {
		case 6:
			RecyclingImageView DeviceIcon = (RecyclingImageView) v
					.findViewById(600001);

			TextView DeviceText = (TextView) v
					.findViewById(600002);

			DeviceData Server = getData(position);
			if (Server != null) 
			{
				String artUrl = "";
				// The lookup matches the exact UUID strings that reloadData stored from the same
				// DeviceData.
				if(OfflineserverList.contains(Server.getUUID()))
				{
					DeviceText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontDisableColor)));
				}
				else
				{
					DeviceText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
				}
				
				artUrl = Server.getIconUrl();
				
				if(artUrl.length() != 0)
				{
					try {
						URL ImageURL = new URL(artUrl);
						ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
						mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.device_blank_35x35));
						mImageFetcher.loadImage(ImageURL, DeviceIcon, 1);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		return v;
	}
}
