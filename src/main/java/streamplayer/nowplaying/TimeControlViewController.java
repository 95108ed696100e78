/*
 * Shows a small top-right playback-position dialog: a seek bar, back and forward step buttons that
 * repeat while held, and a replay button. Every input moves TargetPlayTime, previews it on the
 * now-playing view through DrawPlayTime, and hands the actual seek to SeekDelay, which posts it on
 * a private handler thread. UpdatePlayTime feeds in playback progress; while TargetPlayTime equals
 * CurrentPlayTime no seek is pending and the target simply follows playback. onViewCreated must
 * create the handler thread before any touch arrives, and onDestroy sends a still-waiting seek
 * before it quits the thread.
 */
package streamplayer.nowplaying;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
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
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.velvenia.LuminController;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

import static streamplayer.controller.MainWindowController.mainWindow;

public class TimeControlViewController extends DialogFragment implements View.OnTouchListener {


    //region Private Member Variables
    private boolean IsSliding = false;
    /**
     * Direction the hold repeater steps in; set on each press before the first step.
     */
    private boolean IsFwd = false;
    /**
     * Position the user is seeking to; differs from CurrentPlayTime only while a seek is pending.
     */
    private long TargetPlayTime = 0;
    private long CurrentPlayTime = 0;
    private long Duration = 0;
    private Dialog customDialog;
    /**
     * Current position as degrees of a full circle. For example, 60 of 240 gives 0.25 × 360 = 90.
     */
    private double PlayTimeArc = 0;
    private final String TAG = this.getClass().getName();
    /**
     * Posts to mHandlerThread's looper, so seeks and hold repeats run off the UI thread.
     */
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;
    //endregion

    public void startHandlerThread() {
        mHandlerThread = new HandlerThread("timeCtrlHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (v instanceof ImageButton){
            if (action == MotionEvent.ACTION_DOWN){
                ((ImageButton) v).getBackground().setColorFilter(0xaa000000, PorterDuff.Mode.OVERLAY);
            } else if (action == MotionEvent.ACTION_UP) {
                ((ImageButton) v).getBackground().setColorFilter(0x00ffffff, PorterDuff.Mode.OVERLAY);
            }
        }

        // View ids are looked up by resource name at each event. Both seek buttons stop the hold
        // repeat on up or cancel but leave any posted seek in place, so the last step is still
        // sent after its delay.
        if (v.getId() == mainWindow.getResources().getIdentifier("time_bar_back_button", "id", mainWindow.getPackageName())) {
            if (action == MotionEvent.ACTION_DOWN){
                OnPressRevKeyDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(ButtonHoldChange);
            }
        } else if (v.getId() == mainWindow.getResources().getIdentifier("time_bar_forward_button", "id", mainWindow.getPackageName())) {
            if (action == MotionEvent.ACTION_DOWN){
                OnPressFwdKeyDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(ButtonHoldChange);
            }
        }

        // Returning false lets the button handle the event itself, so the replay button's click
        // listener still fires.
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customDialog = new Dialog(getActivity());
        // Android requires requestFeature before the dialog gets its content, which happens only
        // after this method returns.
        customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return customDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
        // Pins the dialog to the top-right corner, 100 dp down from the top edge.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        int Y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());
        params.y = Y;
        params.x = 0;
        getDialog().getWindow().setAttributes(params);
        int layoutID = mainWindow.getResources().getIdentifier("time_pop_up_view", "layout", mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // A reused fragment keeps its thread, because onDestroy clears the field only after
        // quitting it.
        if (mHandlerThread == null){
            startHandlerThread();
        }
        // Themes the views first; LoadTheme needs getView(), which is only set from this point on.
        LoadTheme();

        final SeekBar TimeBar = (SeekBar) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_seek_bar", "id", mainWindow.getPackageName()));
        final ImageButton BackButton = (ImageButton) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_back_button", "id", mainWindow.getPackageName()));
        final ImageButton ForButton = (ImageButton) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_forward_button", "id", mainWindow.getPackageName()));

        Duration = NowPlayingViewController.getCurrentTotalTime();
        CurrentPlayTime = NowPlayingViewController.getCurrentTime();
        TargetPlayTime = CurrentPlayTime;

        // With no known duration the bar has nothing to show, so stepping is disabled; UpdateSeek
        // and SeekDelay also do nothing while Duration is 0.
        if (Duration == 0){
            PlayTimeArc = 0;
            TimeBar.setMax(0);
            BackButton.setEnabled(false);
            ForButton.setEnabled(false);
        } else {
            PlayTimeArc = ((double) CurrentPlayTime / (double) Duration) * 360.0;
            TimeBar.setMax((int) Duration);
            TimeBar.setProgress((int) CurrentPlayTime);
            BackButton.setEnabled(true);
            ForButton.setEnabled(true);
        }
        TimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // Only a user drag moves the target; the setProgress calls in this class happen
                // while IsSliding is false and are ignored here. During a drag SetClearTrackTime
                // gets -1, while release passes 1000.
                if (IsSliding){
                    TargetPlayTime = seekBar.getProgress();
                    if (Duration > 0){
                        DrawPlayTime(PlayTimeArc, ((double) TargetPlayTime / (double) Duration) * 360.0);
                    }
                    mainWindow.nowPlayingViewController.resetTrackPopover();
                    mainWindow.nowPlayingViewController.SetClearTrackTime(-1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                IsSliding = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IsSliding = false;
                TargetPlayTime = seekBar.getProgress();
                if (Duration > 0){
                    DrawPlayTime(PlayTimeArc, ((double) TargetPlayTime / (double) Duration) * 360.0);
                    // A released drag seeks at once, unlike the 500 ms wait used for button steps.
                    SeekDelay(0);
                }
                mainWindow.nowPlayingViewController.resetTrackPopover();
                mainWindow.nowPlayingViewController.SetClearTrackTime(1000);
            }
        });

        BackButton.setOnTouchListener(this);
        ForButton.setOnTouchListener(this);

        ImageButton RepeatButton = (ImageButton) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_repeat_button", "id", mainWindow.getPackageName()));
        RepeatButton.setOnTouchListener(this);


        RepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CurrentState is not 0 this only calls Play. Otherwise it seeks to 0 and
                // sets both times to 0, so UpdatePlayTime sees no pending seek.
                if (UPnP_Manager.CurrentState != 0){
                    LuminController.getInstance().Play();
                } else {
                    LuminController.getInstance().SeekSecondAbsolute(0);
                    CurrentPlayTime = 0;
                    TargetPlayTime = 0;
                }
                mainWindow.nowPlayingViewController.resetTrackPopover();
            }
        });

    }

    public void LoadTheme(){
        ImageButton BackButton = (ImageButton) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_back_button", "id", mainWindow.getPackageName()));
        ImageButton FowardButton = (ImageButton) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_forward_button", "id", mainWindow.getPackageName()));
        ImageButton ReplayButton = (ImageButton) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_repeat_button", "id", mainWindow.getPackageName()));

        BackButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        BackButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_rewind));
        FowardButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        FowardButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_fast_forward));
        ReplayButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        ReplayButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_replay));

        View mainLayout = getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_layout", "id", mainWindow.getPackageName()));
        mainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.PopupBackgroundColor)));

        SeekBar TimeBar = (SeekBar) getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_seek_bar", "id", mainWindow.getPackageName()));
        Drawable d = ContextCompat.getDrawable(getContext(), ThemeManager.GetIconForTheme(ThemeManager.Icon.slider_tap));
        // The thumb gets bounds at its own intrinsic size before it is set on the bar.
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        TimeBar.setThumb(d);
        TimeBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TimeProgressBar)));
    }

    @Override
    public void onResume(){
        super.onResume();
        // Applied on each resume: a 350 × 75 dp window, converted to pixels for the current
        // display.
        int wpixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350,
                getResources().getDisplayMetrics());
        int hpixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                getResources().getDisplayMetrics());
        getDialog().getWindow().setLayout(wpixels, hpixels);

        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean retValue = false;
                // Back is consumed on both down and up, but dismiss runs only on down, so one
                // press dismisses once.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    retValue = true;

                    if (event.getAction() == KeyEvent.ACTION_DOWN){
                        TimeControlViewController.this.dismiss();
                    }
                }
                return retValue;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        TimeControlViewController.this.getChildFragmentManager().popBackStack(null ,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        MainWindowController.mainWindow.browseViewController.dismissPopUp("TimePopUp");
        // Clears the static reference to this popup held by NowPlayingViewController.
        NowPlayingViewController.timePopUp = null;
        // mHandler exists only after onViewCreated has run, so a dialog dismissed before that
        // skips SeekEnd.
        if (mHandler != null){
            SeekEnd();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mHandlerThread != null){
            // A step's seek still waiting for its debounce is sent before the thread ends.
            if (!IsSliding && TargetPlayTime != CurrentPlayTime){
                SeekDelay(0);
            }
            // quitSafely still runs messages already due, such as the seek posted just above, but
            // drops delayed ones such as a pending hold repeat.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    /**
     * Called with new playback progress. It returns at once if there is no view yet or any more.
     */
    public void UpdatePlayTime(long current, long total){
        if (this.getView() == null){return;}
        // If no seek is pending, the target moves along with playback; otherwise the user's target
        // is kept until SendSeekTime clears it.
        if (TargetPlayTime == CurrentPlayTime){
            TargetPlayTime = current;
        }
        CurrentPlayTime = current;
        long NewDuration = total;
        if (NewDuration != Duration){
            // A new total length drops the old arc, which is recomputed below from the new
            // Duration.
            PlayTimeArc = 0;
            Duration = NewDuration;
        }

        SeekBar TimeBar = (SeekBar) this.getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_seek_bar", "id", mainWindow.getPackageName()));
        ImageButton BackButton = (ImageButton) this.getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_back_button", "id", mainWindow.getPackageName()));
        ImageButton ForButton = (ImageButton) this.getView().findViewById(mainWindow.getResources().getIdentifier("time_bar_forward_button", "id", mainWindow.getPackageName()));

        if (Duration == 0){
            PlayTimeArc = 0;
            TimeBar.setMax(0);
            BackButton.setEnabled(false);
            ForButton.setEnabled(false);
        } else {
            PlayTimeArc = ((double) CurrentPlayTime / (double) Duration) * 360.0;
            TimeBar.setMax((int) Duration);
            // While dragging, the bar stays where the finger is and is not pulled back to the
            // playing position.
            if (!IsSliding){
                TimeBar.setProgress((int) CurrentPlayTime);
            }
            BackButton.setEnabled(true);
            ForButton.setEnabled(true);
        }

        // The preview is redrawn only while a seek is pending. For example, with current 100,
        // target 130 and duration 300, the arcs are 120° and 156°.
        if (TargetPlayTime != CurrentPlayTime && Duration > 0){
            DrawPlayTime(PlayTimeArc, ((double) TargetPlayTime / (double) Duration) * 360.0);
        }
    }

    /**
     * Both arguments are in degrees. The text preview always shows TargetPlayTime against
     * Duration, whatever arcs are passed.
     */
    public void DrawPlayTime(double OriginalTime, double NewTime){
        MainWindowController.mainWindow.nowPlayingViewController.PresetTime(OriginalTime, NewTime);
        MainWindowController.mainWindow.nowPlayingViewController.PresetTimeText(TargetPlayTime, Duration);
    }



    /**
     * Steps once at once, then cancels any earlier repeat before scheduling a new one, so a second
     * press never leaves two repeat chains running.
     */
    private void OnPressFwdKeyDown(){
        IsFwd = true;
        UpdateSeek(2);
        mHandler.removeCallbacks(ButtonHoldChange);
        mHandler.postDelayed(ButtonHoldChange, 400);
    }
    private void OnPressRevKeyDown(){
        IsFwd = false;
        UpdateSeek(-2);
        mHandler.removeCallbacks(ButtonHoldChange);
        mHandler.postDelayed(ButtonHoldChange, 400);
    }

    /**
     * Repeats a 2-unit step while a seek button is held. It first runs 400 ms after the press,
     * then every 100 ms until ACTION_UP, ACTION_CANCEL or SeekEnd removes it. Holding for about
     * 1 s gives one step on press plus about 7 repeats, so 8 × 2 = 16 seconds.
     */
    private Runnable ButtonHoldChange = new Runnable() {
        @Override
        public void run() {
            if (IsFwd){
                UpdateSeek(2);
            } else {
                UpdateSeek(-2);
            }
            mHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
        }
    };
    /**
     * Stops only the hold repeat; a seek already posted by SeekDelay is still sent.
     */
    public void SeekEnd(){
        mHandler.removeCallbacks(ButtonHoldChange);
    }

    /**
     * Runs on the "timeCtrlHandler" thread, not the UI thread. Setting TargetPlayTime back to
     * CurrentPlayTime on the UI thread, unless a newer step moved it, marks the seek as sent, so
     * UpdatePlayTime follows playback again.
     */
    private Runnable SendSeekTime = new Runnable() {
        @Override
        public void run() {
            // The target is read once, so the value sent and the value compared on the UI thread
            // are the same.
            final long sent = TargetPlayTime;
            LuminController.getInstance().SeekSecondAbsolute((int) sent);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TargetPlayTime == sent){
                        TargetPlayTime = CurrentPlayTime;
                    }
                }
            });
        }
    };
    /**
     * Each call cancels the waiting seek before posting again, so a run of steps collapses into
     * one seek 500 ms after the last step. A delay of 0 posts at once; when Duration is 0 nothing
     * is posted.
     */
    private void SeekDelay(int milliSecDelay){
        if (Duration != 0){
            mHandler.removeCallbacks(SendSeekTime);
            if (milliSecDelay == 0) {
                mHandler.post(SendSeekTime);
            } else {
                mHandler.postDelayed(SendSeekTime, milliSecDelay);
            }
        }

    }

    /**
     * Clamps the new target to the range 0 to Duration. For example, 239 + 2 with Duration 240
     * gives 240, and 1 − 2 gives 0.
     */
    private void UpdateSeek(int Difference){
        if (Duration != 0) {
            TargetPlayTime += (long) Difference;
            if (TargetPlayTime > Duration) {
                TargetPlayTime = Duration;
            }
            if (TargetPlayTime < 0) {
                TargetPlayTime = 0;
            }
            DrawPlayTime(PlayTimeArc, (double) TargetPlayTime / (double) Duration * 360.0);
            SeekDelay(500);
            mainWindow.nowPlayingViewController.resetTrackPopover();
        }
    }
}
