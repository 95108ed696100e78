/*
 * Backs a settings-style list whose rows are strings kept in mData, with each row's id at the same
 * index in mId, while each special row kind records its positions in its own TreeSet. The add
 * methods append a row and mark its index. getItemViewType reads those sets to pick one of eight
 * row kinds, getView reuses or builds a view through getViewForType and fills in its text, and
 * createRadioCell fills radio rows with buttons. A case-insensitive substring search keeps its
 * current hit, previous hit and search term across FinditemPosition and FindAnother calls, and
 * clearData wipes the rows and both hit positions together.
 */
package streamplayer.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;

import streamplayer.controller.MainWindowController;

public class SectionBaseAdapter extends BaseAdapter {
	/**
	 * Fixed view ids that getViewForType puts on child views, so getView can find them again with
	 * findViewById in a recycled row.
	 */
	protected static final int ICON_FRAME = 600003;
	protected static final int ICON_TEXT_CONTAINER = 600002;
	protected static final int ICON_CONTAINER = 600001;
	protected static final int TEXT_FIELD_CONTAINER = 500002;
	protected static final int TEXT_TITLE_CONTAINER = 500001;
	protected static final int SWITCH_TEXT_CONTAINER = 400002;
	protected static final int SWITCH_CONTAINER = 400001;
	protected static final int RADIO_CONTAINER = 300001;
	
	/**
	 * Row kinds returned by getItemViewType; they run from 0 to 7 to match getViewTypeCount, which
	 * the list needs to keep recycled views apart by kind.
	 */
	protected static final int TYPE_ITEM = 0;
	protected static final int TYPE_HEADER = 1;
	protected static final int TYPE_SECTION = 2;
	protected static final int TYPE_RADIO = 3;
	protected static final int TYPE_SWITCH = 4;
	protected static final int TYPE_TEXT_PAIR = 5;
	protected static final int TYPE_ICON_TEXT = 6;
	protected static final int TYPE_EDITTEXT = 7;

	/**
	 * Row text by list position; mId holds each row's id at the same index, so every add method
	 * appends to both lists.
	 */
	protected ArrayList<String> mData = new ArrayList<String>();
	protected ArrayList<Integer> mId = new ArrayList<Integer>();

	/**
	 * Positions of rows of each special kind; a position in none of these sets is a plain
	 * TYPE_ITEM row. The positions stay correct only while rows are appended, as every add method
	 * does.
	 */
	protected TreeSet<Integer> mHeader = new TreeSet<Integer>();
	protected TreeSet<Integer> mSection = new TreeSet<Integer>();
	protected TreeSet<Integer> mRadio = new TreeSet<Integer>();
	protected TreeSet<Integer> mSwitch = new TreeSet<Integer>();
	protected TreeSet<Integer> mTextPair = new TreeSet<Integer>();
	protected TreeSet<Integer> mIconText = new TreeSet<Integer>();
	protected TreeSet<Integer> mEditText = new TreeSet<Integer>();

	/**
	 * Current search hit and the hit before it, where -1 means none; FindString keeps the last
	 * search term, and clearData does not reset it.
	 */
	protected int FoundPosition=-1;
	protected int LastFoundPosition=-1;
	protected String FindString=null;

	protected Activity MyActivity;

	public SectionBaseAdapter(Activity activity){
		MyActivity=activity;
	}

	public void addItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
	}
	public void addItem(final String item) {
		// The default id is the row's own position: getCount is read before the append, so the
		// first row gets id 0 and the next gets 1.
		int itemid = getCount();
		addItem(item,itemid);
	}
	
	public void addEditItem(final String item) {
		int itemid = getCount();
		addEditItem(item,itemid);
	}
	public void addEditItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		// mData.size() - 1 is the index just appended, which is the position getItemViewType later
		// checks.
		mEditText.add(mData.size() - 1);
	}

	public void addHeaderItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		mHeader.add(mData.size() - 1);
	}
	public void addHeaderItem(final String item) {
		int itemid = getCount();
		addHeaderItem(item,itemid);
	}
	
	public void addSectionItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		mSection.add(mData.size() - 1);
	}
	public void addSectionItem(final String item) {
		int itemid = getCount();
		addSectionItem(item,itemid);
	}

	public void addRadioItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		mRadio.add(mData.size() - 1);
	}
	public void addRadioItem(final String item) {
		int itemid = getCount();
		addRadioItem(item,itemid);
	}
	
	public void addSwitchItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		mSwitch.add(mData.size() - 1);
	}
	public void addSwitchItem(final String item) {
		int itemid = getCount();
		addSwitchItem(item,itemid);
	}
	
	public void addTextPairItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		mTextPair.add(mData.size() - 1);
	}
	public void addTextPairItem(final String item) {
		int itemid = getCount();
		addTextPairItem(item,itemid);
	}
	
	public void addIconTextItem(final String item, int itemid) {
		mId.add(itemid);
		mData.add(item);
		mIconText.add(mData.size() - 1);
	}
	public void addIconTextItem(final String item) {
		int itemid = getCount();
		addIconTextItem(item,itemid);
	}
	
	public void clearData() {
		mData.clear();
		mId.clear();
		mHeader.clear();
		mSection.clear();
		mRadio.clear();
		mSwitch.clear();
		mTextPair.clear();
		mIconText.clear();
		mEditText.clear();
		
		FoundPosition=-1;
		LastFoundPosition=-1;
	}

	/**
	 * Returns the position of the first row whose id is Id and whose kind passes the test for
	 * Type, or -1; the scan covers only the positions from the first to the last occurrence of Id
	 * in mId.
	 */
	public int findPosOfIdForType(int Id, int Type) {
		int pos=mId.indexOf(Id);
		int endpos=mId.lastIndexOf(Id);
		while(pos>-1 && pos<=endpos) {
			long k=getItemId(pos);
			// Rows in that range with another id are skipped; several rows can share an id when
			// ids are passed explicitly, and Type picks among them.
			if(k==Id) {
				// cases fall through: a miss on one type goes on to test the following ones
				switch(Type) {
				// Every case falls through to the catch-all test under TYPE_ITEM, so asking for
				// TYPE_HEADER returns the first row with this id whatever its kind.
				case TYPE_HEADER:{
					if(mHeader.contains(pos)) {
						return pos;
					}
				}
				case TYPE_SECTION:{
					if(mSection.contains(pos)) {
						return pos;
					}
				}
				case TYPE_RADIO:{
					if(mRadio.contains(pos)) {
						return pos;
					}
				}
				case TYPE_SWITCH:{
					if(mSwitch.contains(pos)) {
						return pos;
					}
				}
				case TYPE_TEXT_PAIR:{
					if(mTextPair.contains(pos)) {
						return pos;
					}
				}case TYPE_ICON_TEXT:{
					if(mIconText.contains(pos)) {
						return pos;
					}
				}
				// Reached by every Type that misses above; it matches a row in none of the six
				// sets, so an edit row also counts. For example, TYPE_SWITCH on a text-pair row
				// returns it from the TYPE_TEXT_PAIR case, while TYPE_EDITTEXT has no case label,
				// matches nothing and ends with -1.
				case TYPE_ITEM:{
					if(!mHeader.contains(pos) &&
							!mSection.contains(pos) &&
							!mRadio.contains(pos) &&
							!mSwitch.contains(pos)&&
							!mTextPair.contains(pos)&&
							!mIconText.contains(pos)) {
						return pos;
					}
				}
				}
			}
			pos++;
		}
		return -1;
	}

	/**
	 * Adds one RadioButton per choice to the group, with a transparent button drawable so only the
	 * text and the themed background show. Button ids are the choice index 0, 1, 2 and so on,
	 * unless buttonids is given, in which case it needs at least as many entries as radiochoices.
	 */
	public void createRadioCell(RadioGroup radiogroup, String radiochoices[], int buttonids[]) {
		RadioGroup.LayoutParams lp= new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.MATCH_PARENT,1);
		int k=0;

		for(String choice:radiochoices) {
			RadioButton NewRadioButton=new RadioButton(MyActivity);
			NewRadioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			NewRadioButton.setPadding(0, 0, 0, 0);

			NewRadioButton.setText(choice);
			NewRadioButton.setTextSize(14);
			NewRadioButton.setGravity(Gravity.CENTER);
			
			if(buttonids==null)
				NewRadioButton.setId(k++);
			else
				NewRadioButton.setId(buttonids[k++]);
			
			NewRadioButton.setTypeface(MainWindowController.luminBoldTypeface);
			NewRadioButton.setTextColor(ContextCompat.getColorStateList(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.RadioCellTextColor)));
			NewRadioButton.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.RadioCellColor));

			// k was already incremented when the id was set, so k-1 is this choice's index and the
			// buttons keep the order of radiochoices.
			radiogroup.addView(NewRadioButton, k-1, lp);
		}
		// The group's weight is the number of choices, each button having weight 1; three choices,
		// for example, give a weight of 3.
		RadioGroup.LayoutParams lproot=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.MATCH_PARENT,radiochoices.length);
		radiogroup.setLayoutParams(lproot);
	}
	public void createRadioCell(RadioGroup radiogroup, String radiochoices[]) {
		createRadioCell(radiogroup,radiochoices,null);
	}
	@SuppressLint("NewApi")
	public View getViewForType(int type) {
		View ret=null;
		// Pixels per dp for this display, such as 2.0 on a 320 dpi screen, where 40*dpiScale gives
		// an 80 px row; every size below is scaled by it.
		float dpiScale=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyActivity.getResources().getDisplayMetrics());
		LayoutParams layoutp=new LayoutParams(LayoutParams.FILL_PARENT, (int) (40*dpiScale));
		LinearLayout.LayoutParams Tlayoutp;
		// A type outside 0 to 7 matches no case, and null is returned.
		switch(type) {
		case TYPE_ITEM: {
			ret = new TextView(MyActivity);
			((TextView) ret).setTypeface(MainWindowController.luminBoldTypeface);
			((TextView) ret).setLayoutParams(layoutp);
			((TextView) ret).setGravity(Gravity.CENTER_VERTICAL);
			((TextView) ret).setPadding((int) (10*dpiScale),0,0,0);
			((TextView) ret).setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			ret.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
			break;
		}
		case TYPE_HEADER:{
			ret = new TextView(MyActivity);
			layoutp=new LayoutParams(LayoutParams.FILL_PARENT, (int) (35*dpiScale));
			((TextView) ret).setTypeface(MainWindowController.luminBoldTypeface);
			((TextView) ret).setLayoutParams(layoutp);
			((TextView) ret).setGravity(Gravity.CENTER);
			((TextView) ret).setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingSectionTitleFontColor)));
			((TextView) ret).setTextSize(18);
			((TextView) ret).setPadding(0, (int)(5*dpiScale), 0, (int)(5*dpiScale));
			// Header and section rows are disabled and lose their click listener, so they act as
			// labels that cannot be clicked.
			ret.setEnabled(false);
			ret.setOnClickListener(null);
			break;
		}
		case TYPE_SECTION:{
			ret = new AutoResizeTextView(MyActivity, null);
			layoutp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			((TextView) ret).setTypeface(MainWindowController.luminBoldTypeface);
			((TextView) ret).setMinHeight((int) (5*dpiScale));
			((TextView) ret).setMaxHeight((int) (30*dpiScale));
			((TextView) ret).setHeight((int) (30*dpiScale));
			((TextView) ret).setLayoutParams(layoutp);
			((TextView) ret).setGravity(Gravity.BOTTOM);
			((TextView) ret).setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingSectionTitleFontColor)));
			((TextView) ret).setTextSize(16);
			((AutoResizeTextView) ret).setMinTextSize(8);
			((AutoResizeTextView) ret).setMaxTextSize(16);
			((TextView) ret).setPadding((int)(10*dpiScale), (int)(3*dpiScale), (int)(10*dpiScale), (int)(3*dpiScale));
			ret.setEnabled(false);
			ret.setOnClickListener(null);
			((AutoResizeTextView) ret).resizeToView();
			break;
		}
		case TYPE_RADIO:{
			// A radio row is a vertical LinearLayout around an empty horizontal RadioGroup tagged
			// RADIO_CONTAINER; neither this method nor getView adds buttons, and createRadioCell
			// is the shown way to fill it.
			ret=new LinearLayout(MyActivity);
			((LinearLayout) ret).setOrientation(LinearLayout.VERTICAL);
			ret.setLayoutParams(layoutp);
			RadioGroup nabl=new RadioGroup(MyActivity);
			nabl.setOrientation(LinearLayout.HORIZONTAL);
			nabl.setId(RADIO_CONTAINER);
			nabl.setBackgroundColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
			nabl.setDividerDrawable(ContextCompat.getDrawable(MyActivity, ThemeManager.GetIconForTheme(ThemeManager.Icon.radio_divider)));
			nabl.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
			ret.setBackgroundColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
			((LinearLayout) ret).addView(nabl);
			break;
		}
		case TYPE_SWITCH:{
			ret=new RelativeLayout(MyActivity);
			ret.setLayoutParams(layoutp);
			ret.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));

			TextView TableTitleText=new TextView(MyActivity);
			TableTitleText.setId(SWITCH_TEXT_CONTAINER);
			RelativeLayout.LayoutParams tlp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			// The 70 dp right margin keeps the title clear of the switch, which is 60 dp wide and
			// has a 10 dp right margin.
			tlp.setMargins(0, 0, (int) (70*dpiScale), 0);
			TableTitleText.setTypeface(MainWindowController.luminBoldTypeface);
			TableTitleText.setLayoutParams(tlp);
			TableTitleText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			TableTitleText.setPadding((int)(10*dpiScale),0,0,0);
			TableTitleText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));

			Switch asw=new Switch(MyActivity);

			asw.setId(SWITCH_CONTAINER);
			RelativeLayout.LayoutParams slp=new RelativeLayout.LayoutParams((int) (60*dpiScale),(int) (20*dpiScale));
			slp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			slp.setMargins(0, (int)(10*dpiScale), (int)(10*dpiScale), (int)(10*dpiScale));
			asw.setLayoutParams(slp);
			asw.setPadding(0,(int) (10*dpiScale), 0, (int) (10*dpiScale));
			asw.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			asw.setSwitchMinWidth(40);
			asw.setTextOn("");
			asw.setTextOff("");
			// The thumb and track drawables are looked up by resource name in the main window's
			// package at run time.
			asw.setThumbDrawable(ContextCompat.getDrawable(MyActivity, MainWindowController.mainWindow.getResources().getIdentifier("switch_thumb", "drawable", MainWindowController.mainWindow.getPackageName())));
			asw.setTrackDrawable(ContextCompat.getDrawable(MyActivity, MainWindowController.mainWindow.getResources().getIdentifier("switch_track", "drawable", MainWindowController.mainWindow.getPackageName())));
			((RelativeLayout) ret).addView(TableTitleText);
			((RelativeLayout) ret).addView(asw);
			break;
		}
		case TYPE_TEXT_PAIR:{
			ret=new LinearLayout(MyActivity);
			((LinearLayout) ret).setOrientation(LinearLayout.HORIZONTAL);
			ret.setLayoutParams(layoutp);
			ret.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
			
			TextView TitleText=new TextView(MyActivity);
			TitleText.setId(TEXT_TITLE_CONTAINER);
			// Title and field both get weight 1, so each takes half the row width.
			Tlayoutp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1f);
			TitleText.setTypeface(MainWindowController.luminBoldTypeface);
			TitleText.setLayoutParams(Tlayoutp);
			TitleText.setGravity(Gravity.CENTER_VERTICAL);
			TitleText.setPadding((int)(10*dpiScale),0,0,0);
			TitleText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			TitleText.setTextSize(18);

			TextView FieldText=new TextView(MyActivity);
			FieldText.setId(TEXT_FIELD_CONTAINER);
			Tlayoutp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1f);
			FieldText.setTypeface(MainWindowController.luminBoldTypeface);
			FieldText.setLayoutParams(Tlayoutp);
			FieldText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			FieldText.setPadding(0,0,(int)(10*dpiScale),0);
			FieldText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			FieldText.setTextSize(14);

			((LinearLayout) ret).addView(TitleText);
			((LinearLayout) ret).addView(FieldText);
			break;
		}
		case TYPE_ICON_TEXT:{
			ret=new LinearLayout(MyActivity);
			((LinearLayout) ret).setOrientation(LinearLayout.HORIZONTAL);
			ret.setLayoutParams(layoutp);
			ret.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));

			// The icon sits in a 40 dp wide frame and the text takes the remaining width with
			// weight 1; getView sets only the text, never the image.
			RecyclingImageView IconImage=new RecyclingImageView(MyActivity);
			IconImage.setId(ICON_CONTAINER);
			RelativeLayout IconFrame=new RelativeLayout(MyActivity);
			IconFrame.setLayoutParams(new RelativeLayout.LayoutParams((int)(40*dpiScale),LayoutParams.MATCH_PARENT));
			IconFrame.setGravity(Gravity.CENTER);
			IconFrame.setId(ICON_FRAME);
			RelativeLayout.LayoutParams iconlp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			IconImage.setLayoutParams(iconlp);
			IconImage.setPadding((int)(5*dpiScale), 0, 0, 0);
			
			TextView IconText=new TextView(MyActivity);
			IconText.setId(ICON_TEXT_CONTAINER);
			Tlayoutp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1f);
			IconText.setTypeface(MainWindowController.luminBoldTypeface);
			IconText.setLayoutParams(Tlayoutp);
			IconText.setGravity(Gravity.CENTER_VERTICAL);
			IconText.setPadding((int)(5*dpiScale),0,(int)(10*dpiScale),0);
			IconText.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			IconText.setTextSize(14);

			IconFrame.addView(IconImage);
			((LinearLayout) ret).addView(IconFrame);
			((LinearLayout) ret).addView(IconText);
			break;
		}
		case TYPE_EDITTEXT:{
			ret=new EditText(MyActivity);
			((EditText) ret).setSingleLine();
			((EditText) ret).setTypeface(MainWindowController.luminTypeface);
			((EditText) ret).setLayoutParams(layoutp);
			((EditText) ret).setGravity(Gravity.CENTER_VERTICAL);
			((EditText) ret).setPadding((int)(10*dpiScale),0,0,0);
			((EditText) ret).setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			ret.setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.ItemCellColor));
			break;
		}
		}
		return ret;
	}

	@Override
	public int getItemViewType(int position) {
		// Kinds are tested in a fixed order (header, section, radio, switch, text pair, icon text,
		// edit text, else item), so a position placed in two sets reports the first of these.
		return mHeader.contains(position)? TYPE_HEADER :
			mSection.contains(position)? TYPE_SECTION : 
				mRadio.contains(position)? TYPE_RADIO :
					mSwitch.contains(position)? TYPE_SWITCH :
						mTextPair.contains(position)? TYPE_TEXT_PAIR : 
							mIconText.contains(position)? TYPE_ICON_TEXT :
								mEditText.contains(position)? TYPE_EDITTEXT :TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// This count must cover every value getItemViewType can return, which is 0 through 7.
		return 8;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions out of range give -1 instead of throwing.
		if(position>-1 && position<mId.size())
			return mId.get(position);
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		int type = getItemViewType(position);
		// A null convertView means there is no recycled view, so a fresh one of this kind is
		// built; otherwise the recycled view already has this kind's layout, because the list
		// recycles views per view type.
		if(ret==null) {
			ret=getViewForType(type);
		}
		else {
			switch(type) {
			case TYPE_RADIO: {
				// A recycled radio row still holds the previous row's buttons and listener; the
				// listener is detached first so that removing views and clearing the check do not
				// fire it.
				RadioGroup lg=(RadioGroup) ret.findViewById(RADIO_CONTAINER);
				lg.setOnCheckedChangeListener(null);
				lg.removeAllViews();
				lg.clearCheck();
				break;
			}
			}
		}
		switch(type) {
		case TYPE_ITEM: 
		case TYPE_HEADER:
		case TYPE_SECTION:
		case TYPE_EDITTEXT:
			((TextView) ret).setText(getItem(position));
			break;
		case TYPE_RADIO: {
			break;
		}
		case TYPE_SWITCH: {
			TextView SwitchText;
			SwitchText=(TextView) ret.findViewById(SWITCH_TEXT_CONTAINER);
			SwitchText.setText(getItem(position));
			break;
		}
		case TYPE_TEXT_PAIR: {
			// Text-pair rows hold a title and a value split by a tab. "Volume\t50" shows "Volume"
			// on the left and "50" on the right, text without a tab goes wholly to the title with
			// the value blanked, and anything after a second tab is not shown.
			String tarray[] = getItem(position).split("\t");
			TextView TitleText;
			TextView TextField;
			TitleText=(TextView) ret.findViewById(TEXT_TITLE_CONTAINER);
			TextField=(TextView)ret.findViewById(TEXT_FIELD_CONTAINER);
			if(tarray.length>1) {
				TitleText.setText(tarray[0]);
				TextField.setText(tarray[1]);
			}
			else {
				TitleText.setText(getItem(position));
				TextField.setText("");
			}
			break;
		}
		case TYPE_ICON_TEXT: {
			TextView mText=(TextView) ret.findViewById(ICON_TEXT_CONTAINER);
			mText.setText(getItem(position));
			break;
		}
		}
		// The row's text is stored as the view's tag, so code holding only the view can read it
		// back.
		ret.setTag(getItem(position));
		return ret;
	}

	public int GetHightLightPosition() {
		return FoundPosition;
	}
	/**
	 * Searches forward from Start to the end without wrapping, case-insensitively for a substring,
	 * and records and returns the first hit or -1. The previous hit moves to LastFoundPosition
	 * even when the call returns early.
	 */
	public int FinditemPosition(String keystr,final int Start) {
		LastFoundPosition=FoundPosition;
		FoundPosition=-1;

		// A null or empty key returns -1 and leaves FindString unchanged.
		if(keystr==null || keystr.isEmpty())
			return -1;

		FindString=keystr;
		if(Start>=getCount())
			return FoundPosition;

		for (int count = Start; count<getCount(); count++) {
			if(getItem(count).toLowerCase().contains(keystr.toLowerCase())) {
				FoundPosition=count;
				break;
			}
		}
		return FoundPosition;
	}
	/**
	 * Steps to the next match of FindString when next is true, or to the previous one otherwise,
	 * wrapping around the list; it resumes from LastFoundPosition when the last search found
	 * nothing.
	 */
	public int FindAnother(boolean next){
		if(FoundPosition==-1)
			FoundPosition=LastFoundPosition;
		// When there is no search term yet, it is taken from the browse view's filter text and the
		// search starts fresh.
		if(FindString==null) {
			FindString=MainWindowController.mainWindow.browseViewController.getFilterText();
			FoundPosition=-1;
		}
		if(!next) {
			// The backward search starts from the last row when there is no hit or the hit is row
			// 0. With 5 rows and a hit at 2 it checks 1 and 0, then wraps to 4, 3 and 2; with no
			// hit it starts at 4, checks 3 down to 0, then checks 4.
			if(FoundPosition<=0)
				FoundPosition=getCount()-1;
			for(int count=FoundPosition-1;count>=0;count--) {
				if(getItem(count).toLowerCase().contains(FindString.toLowerCase())) {
					FoundPosition=count;
					return FoundPosition;
				}
			}
			for(int count=getCount()-1;count>=FoundPosition && count>=0;count--) {
				if(getItem(count).toLowerCase().contains(FindString.toLowerCase())) {
					FoundPosition=count;
					return FoundPosition;
				}
			}
			FoundPosition=-1;
			return FoundPosition;
		}else {
			// The forward search starts at the row after the hit and then wraps to row 0: with 5
			// rows and a hit at 3 it checks 4, then 0 through 4. Each FinditemPosition call also
			// shifts LastFoundPosition.
			FoundPosition=FinditemPosition(FindString,FoundPosition+1);
			if(FoundPosition==-1)
				FoundPosition=FinditemPosition(FindString,0);
			return FoundPosition;
		}
	}

}
