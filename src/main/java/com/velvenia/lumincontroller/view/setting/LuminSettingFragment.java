/*
 * Adjusts the base settings list after it is built: it swaps the theme selector for a five-choice
 * one and, when Google service is supported, inserts a Google Drive block just before the About
 * section. Insert positions come from backward scans of dataList, so rows must already be in the
 * base order. getListMap adds a view holder for the Google login row. resumeViewModel observes the
 * stored Google account to keep the account row's title current.
 */
package com.velvenia.lumincontroller.view.setting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ConfigManager;
import app.resource.StringResources;
import app.settings2.AppSettings;
import app.settings.model.Button2;
import app.settings.model.MenuItem;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;

import com.velvenia.lumincontroller.R;
import com.velvenia.lumincontroller.manager.LuminAppConfig;
import com.velvenia.lumincontroller.view.setting.data.GLoginData;
import com.velvenia.lumincontroller.view.setting.viewholder.GLoginViewHolder;
import com.velvenia.lumincontroller.viewmodel.setting.LuminSettingViewModel;
import com.drataro.upnpcontroller.view.setting.SettingFragment2;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.LinkedHashMap;

public class LuminSettingFragment extends SettingFragment2 {

    private LuminSettingViewModel vmLuminSetting;
    private Button2 accountNameContent;

    @Override
    public void initViewData () {
        super.initViewData();

        // The index is that of the Selector directly after the theme header, or -1 when no such
        // pair exists.
        int titleIndex = foundTitleIndexOfThemeRadioItem();

        if(titleIndex >= 0 && titleIndex < dataList.size()) {

            dataList.set(titleIndex,
                    new Selector(
                            new int[]{
                                    StringResources.light,
                                    StringResources.dark,
                                    StringResources.white,
                                    StringResources.black,
                                    StringResources.amber
                            },
                            ()-> vmSetting.getColorTheme2(),
                            theme -> vmSetting.setColorTheme2((Integer) theme)
                    )
            );
        }


        // vmLuminSetting must already be assigned by setupViewModel before this runs.
        if (!vmLuminSetting.isSupportGoogleService())
            return;

        titleIndex = foundTitleIndexOfAbout();

        if(titleIndex < 0)
            return;

        // Inserting at the About header's index pushes About down. With the header at 20, the
        // Drive rows take 20 to 23 and the About header moves to 24.
        dataList.add(titleIndex, new Request(StringResources.google_drive_setting_title)
                .setVisibleWhen(() -> vmLuminSetting.showGoogleLoginSetting())
        );

        // Pre-increment places each following row just after the one before.
        dataList.add(++titleIndex, new GLoginData(()-> vmLuminSetting.pressLoginGoogle())
                .setShowFunc(() -> vmLuminSetting.showGoogleLoginBtn())
        );

        // The account row starts with the current name; googleAccountObserver later updates its
        // title.
        accountNameContent = new Button2(vmLuminSetting.getGoogleAccountName(), null, R.drawable.baseline_logout_black_24,
                ()-> vmLuminSetting.pressLogoutGoogle()
        ).setSelected(true);
        accountNameContent.setVisibleWhen(()-> vmLuminSetting.showGoogleLoginInfo());
        dataList.add(++titleIndex, accountNameContent);

        // The Step row is enabled only while the Google login setting is shown.
        dataList.add(++titleIndex, new Step(15)
                .setEnabledWhen(()-> vmLuminSetting.showGoogleLoginSetting())
        );
    }

    @Override
    public void setupViewModel () {
        super.setupViewModel();

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        vmLuminSetting = viewModelProvider.get(LuminSettingViewModel.class);
    }

    /**
     * Scans from the end and returns the Request just before the last About MenuItem. If that row
     * is not a Request, the scan keeps going toward the start. The check i >= 1 keeps i-1 in
     * range.
     */
    private int foundTitleIndexOfAbout(){

        for(int i=dataList.size()-1; i>=0; i--){

            Object obj = dataList.get(i);

            if(obj instanceof MenuItem && ((MenuItem) obj).getIndex() == StringResources.about && i >= 1){

                if(dataList.get(i-1) instanceof Request)
                    return i-1;
            }
        }

        return -1;
    }

    /**
     * Stops at the last Request whose priority is the theme string. It returns the next index only
     * if that row is a Selector, and otherwise -1 without looking further.
     */
    private int foundTitleIndexOfThemeRadioItem(){

        for(int i = dataList.size()-1; i>=0; i--){

            Object obj = dataList.get(i);

            if (obj instanceof Request && ((Request) obj).getPriority() == StringResources.theme){

                if(i+1 < dataList.size() && dataList.get(i+1) instanceof Selector)
                    return i+1;

                return -1;
            }
        }

        return -1;
    }

    @Override
    public LinkedHashMap<Class<?>, SortableAdapter.ViewHolderFactory> getListMap(@NonNull Context context) {

        LinkedHashMap<Class<?>, SortableAdapter.ViewHolderFactory> listMap = super.getListMap(context);

        // A null map from the base class is returned as is, without the Google login holder.
        if(listMap != null)
            listMap.put(GLoginData.class, new GLoginViewHolder.Builder(context));

        return listMap;
    }


    /**
     * The title is read again from the view model rather than from the emitted value. The list is
     * refreshed even when there is no account row.
     */
    private final Observer<String> googleAccountObserver = account -> {

        if(accountNameContent != null && vmLuminSetting != null)
            accountNameContent.setTitle(vmLuminSetting.getGoogleAccountName());

        refreshList();
    };

    @Override
    public void pauseViewModel () {
        super.pauseViewModel();
    }

    @Override
    public void resumeViewModel () {

        super.resumeViewModel();

        AppSettings appSetting = ConfigManager.getInstance().getAppConfig();

        // Observing again on each resume with the same owner and observer is accepted by LiveData.
        // The owner's lifecycle removes the observer, so pauseViewModel does not detach it.
        if(appSetting instanceof LuminAppConfig)
            ((LuminAppConfig)appSetting).googleAccountLive.observe(this, googleAccountObserver);
    }
}
