/*
 * Shows a small volume popup with a slider and mute, up and down buttons, and turns user input
 * into volume commands on LuminController. Slider drags and button presses set TargetVol, kept
 * within 0..VolTotal, and each change posts SendVol to a private HandlerThread, which sets the
 * volume and then requests it back. Holding up or down starts RepeatVolChange on that same thread
 * until release, cancel, dismiss or destroy. SetVolScrn lets outside code push the current and
 * maximum volume into the slider. Any button or slider event relies on onViewCreated having
 * created mHandler.
 */
package streamplayer.nowplaying;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.velvenia.LuminController;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

/**
 * Acts as the touch listener for the mute, up and down buttons, and as the dialog fragment holding
 * the popup window.
 */
public class VolumeControlViewController extends DialogFragment implements View.OnTouchListener{


    private Dialog customDialog;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. It gates onProgressChanged so
     * only drags send volume, and stops SetVolScrn from moving the thumb under the finger.
     */
    private boolean IsSliding = false;
    /**
     * Direction read by RepeatVolChange, set by whichever step button was pressed last.
     */
    private boolean IsVolUp = false;
    /**
     * Volume that SendVol will send, read when SendVol runs. It starts at OriginalVol in
     * onViewCreated. SetVolScrn does not change it, so button steps count from the last target,
     * not from the last reported volume.
     */
    private long TargetVol = 0;
    private long OriginalVol = 0;
    /**
     * Zero means no volume range is known; UpdateVol and SetVolSendDelay then do nothing.
     */
    private long VolTotal = 0;
    private final String TAG = this.getClass().getName();
    /**
     * Handler on mHandlerThread's looper. RepeatVolChange and SendVol both run on it, so sends
     * leave the UI thread in the order they were posted.
     */
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;


    /**
     * Repeats one volume step per tick on the handler thread and reposts itself every 200 ms until
     * it is removed on ACTION_UP, ACTION_CANCEL, dismiss or by VolChangeEnd. Held for one second, a
     * button gives five steps: at 0, 400, 600, 800 and 1000 ms.
     */
    private Runnable RepeatVolChange = new Runnable() {

        @Override
        public void run() {

            if (IsVolUp == true)
            {
                // Each tick goes through UpdateVol, so it also posts a send. SetVolSendDelay
                // removes any pending SendVol first, so at most one send waits in the queue.
                UpdateVol(1);
            }
            else
            {
                UpdateVol(-1);
            }

            mHandler.postAtTime(this, SystemClock.uptimeMillis() + 200);

        }
    };



    public VolumeControlViewController() {

    }

    /**
     * Creates the worker thread and a handler bound to its looper. onViewCreated calls it only
     * while mHandler is null.
     */
    public void startHandlerThread()
    {
        mHandlerThread = new HandlerThread("volumeCtrlHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }


    /**
     * Tints the pressed button, and for up and down starts or stops the repeating step.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_CANCEL stops the repeat as ACTION_UP does.
        int action = event.getAction();

        //change button color on press

        if (v instanceof ImageButton) {
            // 0x66000000 darkens the background on press. The value set on ACTION_UP, 0xFFFFFF,
            // has a zero alpha byte.
            if (action == MotionEvent.ACTION_DOWN) {

                ((ImageButton) v).getBackground().setColorFilter(0x66000000,
                        PorterDuff.Mode.OVERLAY);

            } else if (action == MotionEvent.ACTION_UP) {

                ((ImageButton) v).getBackground().setColorFilter(0xFFFFFF,
                        PorterDuff.Mode.OVERLAY);

            }
        }


        // Button ids are looked up by name at run time from the main window's resources. The mute
        // button matches neither branch, so it only gets the tint.
        if (v.getId() == MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_vol_down_button", "id", MainWindowController.mainWindow.getPackageName() ))
        {
            if (action == MotionEvent.ACTION_DOWN) //action down
            {
                // One step is applied at once and the repeat is scheduled.
                OnPressVolDown();
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) //action up
            {
                mHandler.removeCallbacks(RepeatVolChange);
            }
        }
        else if (v.getId() == MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_vol_up_button", "id", MainWindowController.mainWindow.getPackageName() ))
        {
            if (action == MotionEvent.ACTION_DOWN) //action down
            {
                OnPressVolUp();
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) //action up
            {
                mHandler.removeCallbacks(RepeatVolChange);
            }
        }


        // Not consuming the event lets the button keep its normal press handling, so the mute
        // button's click listener still fires.
        return false;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with its title bar removed. requestFeature has to run before the dialog
        // gets its content, which happens later when the fragment's view is attached.
        customDialog = new Dialog(getActivity());
        customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return customDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Anchors the popup to the top end corner, 100 dp down. At a density of 2.0 that is 200
        // px.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.END | Gravity.TOP;
        params.x = 0;

        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());

        params.y = pixels;

        getDialog().getWindow().setAttributes(params);


        // Layout resource resolved by name, as the view ids are.
        @LayoutRes int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("volume_pop_up_view", "layout", MainWindowController.mainWindow.getPackageName());

        View v = inflater.inflate(layoutID, container, false);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only one handler thread per instance; a recreated view reuses it.
        if (mHandler == null)
        {
            startHandlerThread();
        }

        LoadTheme();

        // Reads the current and maximum volume from NowPlayingViewController statics. TargetVol
        // starts from the current value, so the first step moves from there.
        OriginalVol = NowPlayingViewController.getCurrentVol();
        VolTotal = NowPlayingViewController.getCurrentMaxVol();
        TargetVol = OriginalVol;


        final SeekBar volbar = (SeekBar) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_seek_bar", "id", MainWindowController.mainWindow.getPackageName() ));

        // With no known range, the slider max is set to 0 and progress is left unset.
        if (VolTotal == 0)
        {
            volbar.setMax(0);
        }
        else
        {
            volbar.setMax((int) VolTotal);
            volbar.setProgress((int) OriginalVol);
        }

        volbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                IsSliding = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                IsSliding = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // setProgress calls from SetVolScrn arrive while IsSliding is false and are
                // ignored here. Each drag movement sends at once and replaces any pending send.
                if(IsSliding)
                {

                    TargetVol = volbar.getProgress();
                    SetVolSendDelay(0);
                    MainWindowController.mainWindow.nowPlayingViewController.resetVolumePopover();

                }

            }
        });


        ImageButton mute = (ImageButton) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_mute_button", "id", MainWindowController.mainWindow.getPackageName() ));
        mute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LuminController.getInstance().setMute(!NowPlayingViewController.isbMuteOn());
                MainWindowController.mainWindow.nowPlayingViewController.resetVolumePopover();

            }
        });


        // Registered for the tint only; onTouch's id checks never match the mute button.
        mute.setOnTouchListener(this);

        ImageButton upbutton = (ImageButton) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_vol_up_button", "id", MainWindowController.mainWindow.getPackageName() ));
        ImageButton downbutton = (ImageButton) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_vol_down_button", "id", MainWindowController.mainWindow.getPackageName() ));

        upbutton.setOnTouchListener(this);
        downbutton.setOnTouchListener(this);


        // Preference RENDERER_SETTING_VOL_CONTROL defaults to 1. A zero disables the slider and
        // both step buttons, but mute stays enabled.
        int VolControlEn =  MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE).getInt("RENDERER_SETTING_VOL_CONTROL", 1);

        volbar.setEnabled(VolControlEn!=0);
        upbutton.setEnabled(VolControlEn!=0);
        downbutton.setEnabled(VolControlEn!=0);

    }


    /**
     * Applies the current theme's icons, colours and slider drawables. The mute icon follows the
     * mute state at the time of the call. It needs getView to be non-null, so it only works after
     * onCreateView.
     */
    public void LoadTheme(){

        ImageButton mutebutton = (ImageButton) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_mute_button", "id", MainWindowController.mainWindow.getPackageName() ));
        ImageButton upbutton = (ImageButton) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_vol_up_button", "id", MainWindowController.mainWindow.getPackageName() ));
        ImageButton downbutton = (ImageButton) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_vol_down_button", "id", MainWindowController.mainWindow.getPackageName() ));


        mutebutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        if (NowPlayingViewController.isbMuteOn())
            mutebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_mute_cancel));
        else
            mutebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_mute));

        upbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        upbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_vol_up));

        downbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        downbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_vol_down));

        getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_layout", "id", MainWindowController.mainWindow.getPackageName() )).setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.PopupBackgroundColor)));

        SeekBar timebar = (SeekBar) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_seek_bar", "id", MainWindowController.mainWindow.getPackageName() ));

        Drawable d = ContextCompat.getDrawable(getContext(), ThemeManager.GetIconForTheme(ThemeManager.Icon.slider_tap));

        // The thumb drawable gets its intrinsic size as bounds before it is set, so the seek bar
        // has a thumb of known size.
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));

        timebar.setThumb(d);
        timebar.setProgressDrawable( ContextCompat.getDrawable(getContext(), ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.VolProgressBar)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window size, 350 by 75 dp, is set in onResume, after the dialog window exists. At
        // density 3 that is 1050 by 225 px.
        int wpixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350,
                getResources().getDisplayMetrics());

        int hpixels =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                getResources().getDisplayMetrics());

        getDialog().getWindow().setLayout(wpixels, hpixels);

        // Back dismisses the popup on key down. Both down and up are reported as handled.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    handled = true;
                }
                return handled;
            }

        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The null check covers a dismiss that arrives before onViewCreated has created the
        // handler.
        if (mHandler != null)
        {
            mHandler.removeCallbacks(RepeatVolChange);
        }
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        MainWindowController.mainWindow.browseViewController.dismissPopUp("VolPopUp");

        // Clears the static reference to this popup, then shows the now-playing volume icon again
        // and hides the current and total volume labels.
        NowPlayingViewController.volPopUp = null;


        MainWindowController.mainWindow.nowPlayingViewController.getActivity().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("now_playing_current_vol", "id", MainWindowController.mainWindow.getPackageName())).setVisibility(View.INVISIBLE);
        MainWindowController.mainWindow.nowPlayingViewController.getActivity().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("now_playing_total_vol", "id", MainWindowController.mainWindow.getPackageName())).setVisibility(View.INVISIBLE);
        MainWindowController.mainWindow.nowPlayingViewController.getActivity().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("now_playing_vol_icon", "id", MainWindowController.mainWindow.getPackageName())).setVisibility(View.VISIBLE);

    }


    /**
     * External update of the shown volume. It is ignored while there is no view and leaves the
     * thumb alone while the user drags.
     */
    public void SetVolScrn(long currentVol, long maxVol){

        if (getView() != null)
        {
            OriginalVol = currentVol;
            VolTotal = maxVol;

            SeekBar volbar = (SeekBar) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("vol_bar_seek_bar", "id", MainWindowController.mainWindow.getPackageName() ));

            if (VolTotal == 0)
            {
                volbar.setMax(0);
            }
            else
            {
                volbar.setMax((int) VolTotal);
                if (!IsSliding)
                    volbar.setProgress((int) OriginalVol);
            }
        }



    }



    /**
     * First step at once, repeat after 400 ms. Removing first keeps a second press from starting a
     * second repeating chain.
     */
    private void OnPressVolUp()
    {
        IsVolUp = true;
        UpdateVol(1);
        mHandler.removeCallbacks(RepeatVolChange);
        mHandler.postDelayed(RepeatVolChange, 400);
    }



    private void OnPressVolDown()
    {
        IsVolUp = false;
        UpdateVol(-1);
        mHandler.removeCallbacks(RepeatVolChange);
        mHandler.postDelayed(RepeatVolChange, 400);
    }


    /**
     * Precondition: mHandler must already exist, which onViewCreated ensures.
     */
    public void VolChangeEnd() {
        mHandler.removeCallbacks(RepeatVolChange);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null)
        {
            mHandler.removeCallbacks(RepeatVolChange);
            // The thread is captured in a final local so the posted runnable can quit it.
            final HandlerThread thread = mHandlerThread;
            // Quits after any volume send already queued has run.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }
    }


    /**
     * Sends TargetVol cast to int and then asks the renderer for its volume. Because TargetVol is
     * read when this runs, the latest value wins.
     */
    private Runnable SendVol = new Runnable() {

        @Override
        public void run() {
            LuminController.getInstance().setVolume((int) TargetVol);
            LuminController.getInstance().getVolume();
        }
    };



    /**
     * Drops any pending SendVol before posting, so quick changes collapse into one pending send. A
     * delay of 0 posts it at once; otherwise it is posted with that delay. Nothing is sent while
     * VolTotal is 0.
     */
    private void SetVolSendDelay(int milliSecDelay)
    {
        if (VolTotal != 0)
        {
            mHandler.removeCallbacks(SendVol);
            if (milliSecDelay == 0)
                mHandler.post(SendVol);
            else
                mHandler.postDelayed(SendVol, milliSecDelay);
        }

    }


    /**
     * Steps TargetVol by Difference and clamps it. With VolTotal 100 and TargetVol 100, +1 gives
     * 101, clamped to 100. At 0, -1 gives -1, clamped to 0. Every call, even one clamped back to
     * the same value, posts a send.
     */
    private void UpdateVol(int Difference)
    {
        if (VolTotal != 0)
        {

            TargetVol += Difference;

            if (TargetVol > VolTotal) TargetVol = VolTotal;
            if (TargetVol <= 0) TargetVol = 0;

            SetVolSendDelay(0);
            MainWindowController.mainWindow.nowPlayingViewController.resetVolumePopover();

        }

    }


    }
