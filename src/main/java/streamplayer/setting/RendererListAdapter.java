/*
 * Lists the renderers the controller reports, one icon-and-text row per device under a single
 * header, and loads each row's device icon. reloadData rebuilds the rows from a fresh array and
 * keeps that array. getData maps a row back to its device, and getView uses getData to fetch the
 * icons.
 */
package streamplayer.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;

import java.net.MalformedURLException;
import java.net.URL;

import streamplayer.common.RecyclingImageView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.util.ImageFetcher;

public class RendererListAdapter extends SectionBaseAdapter {

	private final String TAG = this.getClass().getName();
	private DeviceData[] rendererList;

	public RendererListAdapter(Activity activity) {
		super(activity);

		reloadData();
	}

	public void reloadData() {
		clearData();

		// Each row's id is its index into this array. With three renderers, positions 1 to 3 hold
		// ids 0 to 2, so getData(2) returns rendererList[1].
		if (null != (rendererList = LuminController.getInstance().getRendererList()))
		{
			addSectionItem("", -1);
	
			for (int i = 0, size = rendererList.length; i < size; i++) {
				addIconTextItem(LuminController.getInstance().getProductRoom(rendererList[i].getUUID()), i);
			}
			
			notifyDataSetChanged();
		}
		else
		{
			notifyDataSetChanged();
		}
	}
	
	public DeviceData getData(int position) {
		int id = (int)getItemId(position);
		
		// The header's id of -1 falls outside this range, so the header yields null.
		if (id > -1 && id < rendererList.length)
			return rendererList[id];
		
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		v = super.getView(position, convertView, parent);

		int rowType = getItemViewType(position);

		switch (rowType) {

		// icon + text row
		case 6: {

			RecyclingImageView DeviceIcon = (RecyclingImageView) v.findViewById(600001);

			DeviceData Renderer = getData(position);

			if (null != Renderer)
			{
				String artUrl = Renderer.getIconUrl();
				if (artUrl != null) {
					try {
						URL ImageURL = new URL(artUrl);

						ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
						mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.device_blank_35x35));
						// The shared fetcher's placeholder is set before each load. A malformed
						// address skips the load and leaves the icon as super.getView left it.
						mImageFetcher.loadImage(ImageURL, DeviceIcon, 1);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		}

		return v;
	}
}
