/*
 * Shows the settings screen as a dialog fragment that hosts a stack of setting pages in its
 * "myFragmentHolder" container, managed by the child fragment manager. onActivityCreated registers
 * a back-stack listener and pushes the root SettingViewController page, and pages push further
 * entries on top of it. Each push or pop triggers the listener, which refreshes the title, the
 * back button and the dialog width. The on-screen back button and the hardware back key both pop
 * one page, or dismiss the dialog on the root page. onDismiss clears the stack and tells
 * BrowseViewController to drop the popup. On tablets the window is a 300 dp or 400 dp wide panel
 * anchored top-right, and on phones it fills the screen.
 */
package streamplayer.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvenia.LuminController;

import streamplayer.browse.BrowseViewController;
import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class SettingPopUpDialog extends DialogFragment {

    Dialog customDialog;

    public Boolean shouldClose = false;

    private final String TAG = this.getClass().getName();

    /**
     * Last tablet width in pixels passed to setLayout by ResizeDialog. It starts at 0, so the
     * first tablet call always applies a layout, and later calls with the same width skip the
     * window update.
     */
    private int DefaultPixels;

       /**
        * Runs after every push or pop on the child back stack. It derives the title text, title
        * padding and back-button visibility from the new depth, then picks the dialog width from
        * which page is on top.
        */
       private FragmentManager.OnBackStackChangedListener backStackChange = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {

            MainWindowController mainW = MainWindowController.mainWindow;

            View backbutton = getView().findViewById(mainW.getResources().getIdentifier("setting_back_button", "id", mainW.getPackageName()));
            AutoResizeTextView titleText = (AutoResizeTextView) getView().findViewById(mainW.getResources().getIdentifier("setting_title_text", "id", mainW.getPackageName()));
            titleText.setTypeface(MainWindowController.luminBoldTypeface);


            /*
              TitleText & Back Button Configuration based on FragmentManager State and Lminmusic player state.
             */
            boolean tabletSize = getResources().getBoolean(mainW.getResources().getIdentifier("isTablet", "bool", mainW.getPackageName()));
            // On a tablet with only the root page there is nothing to go back to, so the button is
            // hidden. On a phone it stays visible at the root, because it is the way to close the
            // full-screen dialog.
            if(getChildFragmentManager().getBackStackEntryCount() <= 1 && tabletSize){
                backbutton.setVisibility(View.INVISIBLE);
                titleText.setPadding(0,  (int)MainWindowController.DimensionConvert(5,"DP"), 0,  (int)MainWindowController.DimensionConvert(5,"DP"));
                titleText.setText(mainW.getResourcesString("Setup"));
            } else {
                backbutton.setVisibility(View.VISIBLE);
                // Pages are pushed with their display title as the back-stack name, for example
                // the current server's friendly name, so the top entry's name becomes the title.
                String tag = getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getName();
                // A left padding of 30 dp is added only while the back button is visible.
                titleText.setPadding((int)MainWindowController.DimensionConvert(30,"DP"),  (int)MainWindowController.DimensionConvert(5,"DP"), 0, (int)MainWindowController.DimensionConvert(5,"DP"));
                // On a phone at the root, the count is 1, so the back button shows but the title
                // stays the resource string "Setup" instead of the root entry's name.
                if(getChildFragmentManager().getBackStackEntryCount() > 1) {
                    titleText.setText(tag);
                } else {
                    titleText.setText(mainW.getResourcesString("Setup"));
                }
            }
            // Refits the text after both its content and its padding have changed.
            titleText.resizeToView();

            // size check.
            Fragment Current = getChildFragmentManager().findFragmentByTag("RendererOptionViewController");
            SharedPreferences settings = mainW.getSharedPreferences(UPnP_Manager.RendererData, 0);
            int digiout = settings.getInt("RENDERER_SETTING_DIGITAL_OUT",1);
            // The wide layout applies only when the renderer options page sits directly on the
            // root (depth 2) and the device check passes. For example, an IsLuminX1() device with
            // RENDERER_SETTING_DIGITAL_OUT at 1 (also the default when unset) stays narrow. With
            // 0, it goes wide when RENDERER_RESAMPLING_ENABLE is above 0.
            if(Current != null && getChildFragmentManager().getBackStackEntryCount() == 2 && (LuminController.getInstance().IsLuminDAC() ||  (LuminController.getInstance().IsLuminX1() && digiout !=1))) {
                int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", 0);
                ResizeDialog(enable > 0);
            } else {
                ResizeDialog(false);
            }
        }
    };

    /**
     * Width mode last requested through ResizeDialog, kept so onResume can request it again.
     */
    private boolean DiagIsWide = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customDialog =  new Dialog(getActivity());

        // A window feature must be requested before the dialog gets its content, which happens
        // later when the fragment attaches the view from onCreateView.
        customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        MainWindowController mainW = MainWindowController.mainWindow;
        boolean tabletSize = getResources().getBoolean(mainW.getResources().getIdentifier("isTablet", "bool", mainW.getPackageName()));

        // Phones get a transparent, full-screen window. Tablets keep the default background and
        // take their size from ResizeDialog.
        if(!tabletSize) {
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return customDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainWindowController mainW = MainWindowController.mainWindow;
        // The layout is looked up by name at runtime. getIdentifier returns 0 when no resource has
        // that name.
        int layoutID = mainW.getResources().getIdentifier("setting_dialog", "layout", mainW.getPackageName());
        return inflater.inflate(layoutID , container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes in setAttributes. With TOP|RIGHT
        // gravity, x and y are offsets from the top-right corner. On a tablet at density 2.0, 100
        // dp gives 200 px each, and width and height are left for ResizeDialog to set.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        MainWindowController mainW = MainWindowController.mainWindow;
        boolean tabletSize = getResources().getBoolean(mainW.getResources().getIdentifier("isTablet", "bool", mainW.getPackageName()));

        int width =  WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        if(tabletSize) {
            lp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            lp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        } else {
            lp.x = 0;
            lp.y = 0;
            lp.width = width;
            lp.height = height;
        }

        getDialog().getWindow().setAttributes(lp);


        Button backbutton = (Button) getView().findViewById(mainW.getResources().getIdentifier("setting_back_button", "id", mainW.getPackageName()));
        backbutton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Uses the same rule as the back-key handler in
                                              // onResume: pop while a page sits above the root,
                                              // otherwise close the dialog.
                                              if(getChildFragmentManager().getBackStackEntryCount()>1){
                                                  getChildFragmentManager().popBackStack();
                                              }else {
                                                  dismiss();
                                              }
                                          }
                                      }

        );

        LoadTheme();

    }

    /**
     * Colors the title bar, page container and back button from the current theme. The back icon
     * is tinted by keeping each pixel's alpha and replacing its RGB with the theme text color. For
     * example, an edge pixel with alpha 128 becomes the theme color at alpha 128, and fully
     * transparent pixels stay invisible.
     */
    public void LoadTheme( )
    {
        MainWindowController mainW = MainWindowController.mainWindow;
        TextView titleText =   (TextView) getView().findViewById(mainW.getResources().getIdentifier("setting_title_text", "id", mainW.getPackageName()));
        titleText.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
        titleText.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
        View settingview =  getView().findViewById(mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()));
        settingview.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
        Button backbutton= (Button) getView().findViewById(mainW.getResources().getIdentifier("setting_back_button", "id", mainW.getPackageName()));
        int themeColor = ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor));
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_back));
        // The output bitmap has the same size and config as the decoded icon, so the per-pixel
        // loop covers it exactly.
        Bitmap output = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());
        int height = myBitmap.getHeight();
        int width = myBitmap.getWidth();
        for(int y = 0; y < height; y++)
            for(int x = 0; x < width; x++)
            {
                int A = Color.alpha(myBitmap.getPixel(x, y));
                int R = Color.red(themeColor);
                int G = Color.green(themeColor);
                int B = Color.blue(themeColor);
                output.setPixel(x, y, Color.argb(A, R, G, B));
            }



        // View.setBackground exists from API 16. Older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >=16) {
            backbutton.setBackground(new BitmapDrawable(getResources(),  output ));
        } else {
            backbutton.setBackgroundDrawable(new BitmapDrawable(getResources(), output));
        }

        // The theme is passed on to the root page only while it is the sole entry. Deeper pages
        // are not rethemed here.
        if(getChildFragmentManager().getBackStackEntryCount()  == 1) {
            SettingViewController fragment = (SettingViewController) getChildFragmentManager().findFragmentByTag("SettingViewController");
            if (fragment != null) {
                fragment.LoadTheme();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the remembered width again. On tablets this changes the window only if the
        // width differs from DefaultPixels.
        ResizeDialog(DiagIsWide);

        /*
         The back key goes back one settings page, or closes the dialog on the first page.
        */
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(getChildFragmentManager().getBackStackEntryCount()>1){
                            getChildFragmentManager().popBackStack();
                        }else {
                            dismiss();
                        }
                    }
                    // Both the down and up events of the back key are consumed, so the dialog's
                    // default cancel on back never runs. Only the down event pops or dismisses.
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The listener is removed first, so the inclusive pop below does not run title and resize
        // work while the dialog is closing.
        getChildFragmentManager().removeOnBackStackChangedListener(backStackChange);
        // Pops every entry, including the root page.
        getChildFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);

        MainWindowController mainW = MainWindowController.mainWindow;
        mainW.browseViewController.dismissPopUp("SettingPopUp");
        // Clears the static reference that BrowseViewController holds for this dialog.
        BrowseViewController.settingPopUp = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listener is registered before the root commit, so that commit's back-stack change
        // already sets the title, button and width.
        getChildFragmentManager().addOnBackStackChangedListener(backStackChange);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        MainWindowController mainW = MainWindowController.mainWindow;
        fragmentTransaction.add(mainW.getResources().getIdentifier("myFragmentHolder", "id", mainW.getPackageName()), new SettingViewController(), "SettingViewController");
        // The root entry's name is not shown as a title, because at depth 1 the listener uses the
        // "Setup" resource string instead.
        fragmentTransaction.addToBackStack("SetUp");
        fragmentTransaction.commit();

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sets the title directly. The list reload is deferred, and skipped when the dialog was
     * dismissed during the delay (its child manager is gone then); the fragment lookup is
     * null-checked because the root page may be gone after the delay.
     */
    public void UpdateTitle(String Title){
        MainWindowController mainW = MainWindowController.mainWindow;
        TextView titleText =   (TextView) getView().findViewById(mainW.getResources().getIdentifier("setting_title_text", "id", mainW.getPackageName()));
        titleText.setText(Title);

        // Reload the settings list after a short delay.
        Handler DelayThread = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                SettingViewController fragment = (SettingViewController) getChildFragmentManager().findFragmentByTag("SettingViewController");
                if (fragment != null) {
                    fragment.ReloadData();
                }
            }
        };

        // The Handler binds to the calling thread's looper, so the reload runs on that thread one
        // second later.
        DelayThread.postDelayed(r, 1000);
    }

    // Width is given in DP.
    public void ResizeDialog(boolean IsWide){

        // The mode is stored on phones too, although there it has no effect on size.
        DiagIsWide = IsWide;
        MainWindowController mainW = MainWindowController.mainWindow;
        boolean tabletSize = getResources().getBoolean(mainW.getResources().getIdentifier("isTablet", "bool", mainW.getPackageName()));
        if(tabletSize) {
            // The tablet width is 300 dp, or 400 dp when wide. At density 2.0 that is 600 px or
            // 800 px. Height always matches the parent.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            if (IsWide) {
                pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            }
            if (DefaultPixels != pixels) {
                DefaultPixels = pixels;
                if(getDialog().getWindow() != null) {
                    getDialog().getWindow().setLayout(DefaultPixels, WindowManager.LayoutParams.MATCH_PARENT);
                }
            }
        } else {
            if(getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
            }
        }
    }
}
