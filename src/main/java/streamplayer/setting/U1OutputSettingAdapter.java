/*
 * Presents one on/off radio row per digital output and sends each change to the controller. The
 * constructor adds a header and a radio item for each of the four outputs, using the OUT_ENABLE
 * tags as item ids. getView fills each radio row with Off and On buttons, checks the stored choice
 * from the renderer preferences and registers this adapter as listener. onCheckedChanged recovers
 * the tag from the row view's id, and changeRendererSetting turns it into an output index and
 * flag, then reloads the output state.
 */
package streamplayer.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioGroup;

import com.velvenia.LuminController;

import streamplayer.common.SectionBaseAdapter;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

/**
 * handle output enable setting page
 */
public class U1OutputSettingAdapter extends SectionBaseAdapter implements RadioGroup.OnCheckedChangeListener {
    /**
     * Item ids of the radio rows, also copied onto each row view's id so onCheckedChanged can tell
     * which output a group belongs to.
     */
    public static final int OUT_ENABLE_BNC_TAG = 16001;
    public static final int OUT_ENABLE_COAXIAL_TAG = 16002;
    public static final int OUT_ENABLE_AES_TAG = 16003;
    public static final int OUT_ENABLE_OPTICAL_TAG = 16004;

    public U1OutputSettingAdapter(Activity activity)
    {
        super(activity);
        addSectionItem(MainWindowController.mainWindow.getResourcesString("OutEn_BNC"));
        addRadioItem("OutEnable_BNC",OUT_ENABLE_BNC_TAG);
        addSectionItem(MainWindowController.mainWindow.getResourcesString("OutEn_Coaxial"));
        addRadioItem("OutEnable_Coaxial",OUT_ENABLE_COAXIAL_TAG);
        addSectionItem(MainWindowController.mainWindow.getResourcesString("OutEn_AES"));
        addRadioItem("OutEnable_AES",OUT_ENABLE_AES_TAG);
        addSectionItem(MainWindowController.mainWindow.getResourcesString("OutEn_Optical"));
        addRadioItem("OutEnable_Optical",OUT_ENABLE_OPTICAL_TAG);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int categoryTag = (int) this.getItemViewType(position);
        int id = (int) getItemId(position);
        // Read on every bind, header rows included, so each bind sees the stored values as they
        // are at that moment.
        SharedPreferences settings =MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.RendererData, 0);
        switch (categoryTag) {
            case 3: {
                // id of the radio group inside a radio row
                RadioGroup rg=(RadioGroup)view.findViewById(300001);
                if(rg==null)
                    break;
                int defaultValue=0;
                view.setId(id);//Set Renderer setting ID
                switch (id) {
                    case OUT_ENABLE_BNC_TAG: {
                        createRadioCell(rg, new String[] {
                                MainWindowController.mainWindow.getResourcesString("Off"),
                                MainWindowController.mainWindow.getResourcesString("On")
                        });
                        // The stored int is used directly as the button id to check; 0, the
                        // default when the key is absent, is the id changeRendererSetting treats
                        // as off.
                        defaultValue=settings.getInt("RENDERER_SETTING_ENABLE_BNC", 0);
                        break;
                    }
                    case OUT_ENABLE_COAXIAL_TAG: {
                        createRadioCell(rg, new String[] {
                                MainWindowController.mainWindow.getResourcesString("Off"),
                                MainWindowController.mainWindow.getResourcesString("On")
                        });
                        defaultValue=settings.getInt("RENDERER_SETTING_ENABLE_COAXIAL", 0);
                        break;
                    }
                    case OUT_ENABLE_AES_TAG: {
                        createRadioCell(rg, new String[] {
                                MainWindowController.mainWindow.getResourcesString("Off"),
                                MainWindowController.mainWindow.getResourcesString("On")
                        });
                        defaultValue=settings.getInt("RENDERER_SETTING_ENABLE_AES", 0);
                        break;
                    }
                    case OUT_ENABLE_OPTICAL_TAG: {
                        createRadioCell(rg, new String[] {
                                MainWindowController.mainWindow.getResourcesString("Off"),
                                MainWindowController.mainWindow.getResourcesString("On")
                        });
                        defaultValue=settings.getInt("RENDERER_SETTING_ENABLE_OPTICAL", 0);
                        break;
                    }
                    default:
                        break;
                }
                // The listener is attached after check, so on a group with no listener yet,
                // restoring the stored choice is not reported back as a change.
                rg.check(defaultValue);
                rg.setOnCheckedChangeListener(this);
                break;
            }
            default:
                break;
        }

        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // -1 equals View.NO_ID, so a parent without an id, like a parent that is not a View, sends
        // nothing.
        int parentId=-1;
        // Only the immediate parent is examined, so the group must sit directly inside the row
        // view whose id getView set.
        ViewParent parent=radioGroup.getParent();
        if(parent instanceof View)
            parentId=((View)parent).getId();
        if(parentId!=-1) {
            changeRendererSetting(parentId, i);
        }
    }

    private void changeRendererSetting(int viewId,int radioBtnID){
        switch(viewId) {
            case OUT_ENABLE_BNC_TAG:
                // Outputs are addressed by index in constructor order: BNC 0, coaxial 1, AES 2,
                // optical 3. Any non-zero button id means enabled; checking id 1 on the AES row
                // calls SetOutputEnable(2, true).
                LuminController.getInstance().SetOutputEnable(0,radioBtnID!=0);
                break;
            case OUT_ENABLE_COAXIAL_TAG:
                LuminController.getInstance().SetOutputEnable(1,radioBtnID!=0);
                break;
            case OUT_ENABLE_AES_TAG:
                LuminController.getInstance().SetOutputEnable(2,radioBtnID!=0);
                break;
            case OUT_ENABLE_OPTICAL_TAG:
                LuminController.getInstance().SetOutputEnable(3,radioBtnID!=0);
                break;
            default:
                break;
        }

        // Runs on every call, even when viewId matched no case.
        UPnP_Manager.LoadOutputEnable();
    }
}
