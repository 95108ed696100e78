/*
 * Builds the rows of a server's about panel: one text row per line of the given text, then, for
 * the checked app target, a release-note row at the end. isEnabled makes that row the only
 * tappable one, and ServerAboutViewController matches its id to open the notes.
 */
package streamplayer.setting;

import android.app.Activity;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.controller.MainWindowController;

public class ServerAboutAdapter extends SectionBaseAdapter {

	private final static int RELEASENOTE_CELL	= 1041;

	public ServerAboutAdapter(Activity activity, String About)
	{
		super(activity);

		addSectionItem("", -1);

		String[] array = About.split("\n");
		for (String s : array) {
			addTextPairItem(s);
		}

		if (MainWindowController.mainWindow.getAppTarget() == MainWindowController.AppTarget.LUMIN) {
			addTextPairItem("Release note", RELEASENOTE_CELL);
		}

		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return ((int)getItemId(position) == RELEASENOTE_CELL);
	}
}
