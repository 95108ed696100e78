/*
 * A dialog fragment that steps through a firmware upgrade in three numbered states: asking,
 * downloading with a percent bar, and upgrading with a spinner. State, title and message can be
 * set before the view exists. They are kept in fields, and onViewCreated applies them through
 * SetDialogState. Button presses send the answer to the UPnP_Manager singleton, as a server or
 * message reply depending on DialogforServer, then close the dialog. The screen stays on while the
 * dialog is shown, and the main window is asked to reset that when the dialog is destroyed.
 */
package streamplayer.browse;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

public class UpgradeDialog extends DialogFragment
{
    /**
     * Release-notes pages opened by the More button; the second is used when IsServerPopup is set.
     */
    public static final String ReleaseNoteURL = "http://www.vendor.example/firmware-notes.html";
    public static final String LuminServerReleaseNoteURL = "http://www.vendor.example/l1-firmware-notes.html";

    TextView UpgradeTitle;
    TextView UpgradeContent;
    Button ButtonYes;
    Button ButtonNo;
    Button ButtonMore;
    ProgressBar UpgradeProgressBar;
    ProgressBar UpgradeSpinner;

    final int STYLE_SPINNER = 0x00000000;
    final int STYLE_HORIZONTAL = 0x00000001;

    /**
     * Starts at 0, which matches no case in SetDialogState, so only the title visibility, typeface
     * and stored text are applied.
     */
    int UpgradeDialogState = 0;
    boolean IsServerPopup = false;

    String Message;
    String Title;
    String FirmwareVersion = "";

    public UpgradeDialog()
    {
        super( );
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // A window feature must be requested before content is added, so this runs before
        // inflation.
        getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        getDialog().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // The layout and every view id are resolved by name at runtime through getIdentifier.
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier( "upgrade_dialog", "layout", MainWindowController.mainWindow.getPackageName() );
        View ReturnView = inflater.inflate( layoutID, container, false );

        UpgradeTitle = (TextView) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "UpgradeTitle", "id", MainWindowController.mainWindow.getPackageName() ) );
        UpgradeContent = (TextView) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "UpgradeMsg", "id", MainWindowController.mainWindow.getPackageName() ) );
        ButtonYes = (Button) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "ButtonYes", "id", MainWindowController.mainWindow.getPackageName() ) );
        ButtonNo = (Button) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "ButtonNo", "id", MainWindowController.mainWindow.getPackageName() ) );
        ButtonMore = (Button) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "ButtonInfo", "id", MainWindowController.mainWindow.getPackageName() ) );
        UpgradeProgressBar = (ProgressBar) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "UpgradeBar", "id", MainWindowController.mainWindow.getPackageName() ) );
        UpgradeSpinner = (ProgressBar) ReturnView.findViewById( MainWindowController.mainWindow.getResources().getIdentifier( "UpgradeSpinner", "id", MainWindowController.mainWindow.getPackageName() ) );

        return ReturnView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        // Applies the stored state now that the views exist; earlier calls could only record it.
        SetDialogState( UpgradeDialogState );
    }

    /**
     * A null version is stored as empty, so More then opens the page without a version fragment.
     */
    public void DialogforServer( boolean IsServer, String Version )
    {
        IsServerPopup = IsServer;
        if( Version != null )
            FirmwareVersion = Version;
        else
            FirmwareVersion = "";
    }

    @SuppressWarnings("deprecation")
    public void SetDialogState( int State )
    {
        UpgradeDialogState = State;

        // Without a view it only records the state; the views are updated later from
        // onViewCreated.
        if( getView() != null )
        {
            UpgradeTitle.setVisibility(View.VISIBLE);
            UpgradeTitle.setTypeface( MainWindowController.luminBoldTypeface );
            switch( UpgradeDialogState )
            {
                case 1: // ask whether to upgrade
                    {
                        UpgradeProgressBar.setVisibility( View.GONE );

                        ButtonYes.setVisibility( View.VISIBLE );
                        ButtonYes.setText( MainWindowController.mainWindow.getResourcesString( "Yes" ) );
                        ButtonYes.setOnClickListener( new View.OnClickListener( )
                        {
                            public void onClick(View v)
                            {
                                // Yes replies with 1 and No replies with -1, sent to the server or
                                // message handler according to IsServerPopup.
                                if( IsServerPopup )
                                    UPnP_Manager.getInstance().PopUpServerReply( 1 );
                                else
                                    UPnP_Manager.getInstance().PopUpMessageReply( 1 );
                                UpgradeDialog.this.dismiss();
                            }
                        } );

                        ButtonNo.setVisibility( View.VISIBLE );
                        ButtonNo.setText( MainWindowController.mainWindow.getResourcesString( "No" ) );
                        ButtonNo.setOnClickListener( new View.OnClickListener( )
                        {
                            public void onClick( View v )
                            {
                                if( IsServerPopup )
                                    UPnP_Manager.getInstance().PopUpServerReply( -1 );
                                else
                                    UPnP_Manager.getInstance().PopUpMessageReply( -1 );
                                UpgradeDialog.this.dismiss();
                            }
                        } );

                        MainWindowController.AppTarget current = MainWindowController.mainWindow.getAppTarget();
                        // More is shown only for this one app target; otherwise it is hidden and
                        // its listener cleared.
                        if( current == MainWindowController.AppTarget.LUMIN )
                        {
                            ButtonMore.setVisibility( View.VISIBLE );
                            ButtonMore.setText( MainWindowController.mainWindow.getResourcesString( "More" ) );
                            ButtonMore.setOnClickListener( new View.OnClickListener( )
                            {
                                public void onClick( View v )
                                {
                                    String strURL = ReleaseNoteURL;
                                    if( IsServerPopup )
                                        strURL = LuminServerReleaseNoteURL;

                                    // A non-empty version is appended after '#'. Example: a
                                    // version of "2.1" opens the page with "#2.1".
                                    if( !( FirmwareVersion == null || FirmwareVersion.isEmpty() ) )
                                        MainWindowController.mainWindow.startWebView( String.format( "%s#%s", strURL, FirmwareVersion ) );
                                    else
                                        MainWindowController.mainWindow.startWebView( strURL );
                                }
                            } );
                        }
                        else
                        {
                            ButtonMore.setVisibility( View.GONE );
                            ButtonMore.setOnClickListener( null );
                        }

                        UpgradeSpinner.setVisibility( View.GONE );
                    }   
                    break;

                case 2: // downloading, with progress
                    {
                        UpgradeProgressBar.setVisibility( View.VISIBLE );

                        ButtonYes.setVisibility( View.GONE );
                        ButtonYes.setOnClickListener( null );

                        ButtonNo.setVisibility( View.VISIBLE );
                        ButtonNo.setText( MainWindowController.mainWindow.getResourcesString( "Cancel" ) );
                        ButtonNo.setOnClickListener( new View.OnClickListener( )
                        {
                            public void onClick( View v )
                            {
                                // Cancelling a download sends renderer update state 5 and restarts
                                // the firmware check thread before closing.
                                UPnP_Manager.getInstance().RendererUpdateState( 5 );
                                UPnP_Manager.getInstance().RendererCheckFirmwareThread();
                                UpgradeDialog.this.dismiss();
                            }
                        } );

                        ButtonMore.setVisibility( View.GONE );
                        ButtonMore.setOnClickListener( null );

                        UpgradeSpinner.setVisibility( View.GONE );

                        setTitle( MainWindowController.mainWindow.getResourcesString( "Downloading" ) );
                        // Right-aligns the percent text under the bar.
                        UpgradeContent.setGravity( Gravity.RIGHT );

                        // Starts at "0%" with a range of 0 to 100, so setProgress values are read
                        // as percentages.
                        setMessage( "0%" );
                        UpgradeProgressBar.setMax( 100 );
                    }
                    break;

                case 3: // upgrading, spinner only
                    {
                        UpgradeContent.setVisibility( View.GONE );
                        UpgradeProgressBar.setVisibility( View.GONE );

                        ButtonYes.setVisibility( View.GONE );

                        ButtonNo.setVisibility( View.GONE );
                        ButtonNo.setOnClickListener( null );

                        ButtonMore.setVisibility( View.GONE );

                        UpgradeSpinner.setVisibility( View.VISIBLE );

                        setTitle( MainWindowController.mainWindow.getResourcesString( "Upgrading" ) );
                        setMessage( "" );
                    }
                    break;
            }
            // Applies the stored Title and Message. In state 1 these are whatever setTitle and
            // setMessage last stored.
            UpgradeTitle.setText( Title );
            UpgradeContent.setText( Message );
        }
    }

    /**
     * Stores the text so it survives until the view exists, and updates the view if it already
     * does.
     */
    public void setMessage( String NewMsg )
    {
        Message = NewMsg;

        if( UpgradeContent != null )
            UpgradeContent.setText( NewMsg );
    }

    public void setTitle( String NewMsg )
    {
        Title = NewMsg;

        if( UpgradeTitle != null )
            UpgradeTitle.setText( NewMsg );
    }

    /**
     * Updates the bar and shows the value as text, e.g. 42 becomes "42%". It does not change
     * Message, so a later SetDialogState shows the stored message again.
     */
    public void setProgress( int Progress )
    {
        if( UpgradeProgressBar != null )
            UpgradeProgressBar.setProgress( Progress );

        if( UpgradeContent != null )
        {
            String msg = String.format( "%d%%", Progress );
            UpgradeContent.setText( msg );
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the keep-screen-on request made in onCreateView.
        MainWindowController.mainWindow.ResetScreenON( );
        super.onDestroy();
    }

    @Override
    public void dismiss()
    {
        // Dismisses only while attached to an activity and added, so a late button press or call
        // after detaching does nothing.
        if( getActivity() != null && isAdded() )
            super.dismiss();
    }
}
