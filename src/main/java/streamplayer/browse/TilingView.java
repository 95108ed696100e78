/*
 * A grid of tiles whose column width the user changes with a pinch, and which remembers that width
 * and the browse position in shared preferences. Every constructor runs initSetting. It sets the
 * zoom limits from device class and screen width, restores the saved column width, schedules a
 * restore of the saved position and installs a scroll listener that saves the position while the
 * user scrolls. onTouchEvent hands every event to a ScaleGestureDetector, whose listener builds up
 * mScaleFactor; when fingers lift or the gesture is cancelled, that factor is applied to the
 * starting column width. Fast-scroll visibility follows an integer state that
 * SetFastScrollProperties sets and that the scroll listener and a delayed runnable read.
 */
package streamplayer.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.AbsListView;
import android.widget.GridView;

import java.lang.reflect.Field;

import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.util.Utils;

public class TilingView extends GridView
{
    /**
     * 110 dp converted to pixels with the main window's display metrics. Because it is static,
     * mainWindow must already exist when this class is first loaded.
     */
    private static final int DEFAULT_TILE_SIZE = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 110, MainWindowController.mainWindow.getResources().getDisplayMetrics() );

    /**
     * Not final, because each initSetting call overwrites this and MIN_TILE_WIDTH for every
     * instance, since both are shared statics.
     */
    private static float MIN_SCALE = 0.55f;
    private static int MIN_TILE_WIDTH = (int) ( 100 * MainWindowController.mainWindow.getResources().getDisplayMetrics().density );

    /**
     * Preference key for the column width the user last pinched to.
     */
    private static final String colKey = "Column_Width";
    private static final float MAX_SCALE = 3.0f;
    private static final int INVALID_POINTER_ID = -1;

    private ScaleGestureDetector mScaleDetector;

    /**
     * Ratio of the column width at pinch start to DEFAULT_TILE_SIZE. ScaleListener uses it to turn
     * absolute scale limits into multiples of the starting width.
     */
    private float currentTileScale = 1.0f;
    /**
     * Upper scale limit for the current pinch, measured against DEFAULT_TILE_SIZE and chosen when
     * the pinch starts.
     */
    private float superMax = MAX_SCALE;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Column width captured when a pinch starts; it is -1 outside a pinch.
     */
    private int startTilesize = -1;
    /**
     * Product of every detector factor since the pinch started. It is reset to 1 after being
     * applied so the next pinch starts from the current width.
     */
    private float mScaleFactor = 1.0f;
    private boolean mZooming = false;
    private SharedPreferences settings;
    /**
     * First visible position at pinch start, selected again after the width changes so the grid
     * stays at the same content.
     */
    private int LastAlbumPos = 0;
    /**
     * First visible item last seen during a user scroll; this is the value savePositionToSP
     * writes.
     */
    private int browseIndex = 0;
    /**
     * Position read from preferences that SafeSelection waits to apply.
     */
    private int SelectionPos = 0;

    public TilingView( Context context )
    {
        super( context );

        initSetting();
    }

    public TilingView( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        initSetting();
    }

    public TilingView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );

        initSetting();
    }

    @SuppressWarnings("deprecation")
    public void initSetting( )
    {
        // Boolean resource looked up by the name "isTablet" at runtime.
        final boolean isTablet = getResources().getBoolean( MainWindowController.mainWindow.getResources().getIdentifier( "isTablet", "bool", MainWindowController.mainWindow.getPackageName() ) );
        if ( isTablet )
        {
            MIN_SCALE = 0.55f;
            MIN_TILE_WIDTH = (int) ( 100 * MainWindowController.mainWindow.getResources().getDisplayMetrics().density );
        }
        else
        {
            Display display = MainWindowController.mainWindow.getWindowManager( ).getDefaultDisplay();
            Point size = new Point( );
            display.getSize(size);

            // Screen width in dp. Example: 1080 px at density 3.0 gives 360 dp, which is not below
            // 350, so the minimum scale is 0.4 and the minimum width is 60 dp (180 px).
            int width = (int) ( size.x / MainWindowController.mainWindow.getResources().getDisplayMetrics().density );
            if ( width < 350 )
            {
                MIN_SCALE = 0.3f;
                MIN_TILE_WIDTH = (int) ( 50 * MainWindowController.mainWindow.getResources().getDisplayMetrics().density );
            }
            else
            {
                MIN_SCALE = 0.4f;
                MIN_TILE_WIDTH = (int) ( 60 * MainWindowController.mainWindow.getResources().getDisplayMetrics().density );
            }
        }
        // Must be created before any touch arrives, since onTouchEvent uses it without a null
        // check.
        mScaleDetector = new ScaleGestureDetector( getContext(), new ScaleListener() );

        // The preferences file is named after the current server data, so width and positions are
        // kept per server.
        settings = MainWindowController.mainWindow.getSharedPreferences( UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE );
        // With nothing saved, the default is the screen width divided by 3.3, but never below
        // MIN_TILE_WIDTH. Example: 1080 px gives 327 px.
        int columnWidth = settings.getInt( colKey, Math.max( MIN_TILE_WIDTH, (int) ( MainWindowController.mainWindow.getResources().getDisplayMetrics().widthPixels / 3.3 ) ) );
        setColumnWidth( columnWidth );

        // Runs after settings is assigned, because loading reads from it.
        loadPositionFromSP();

        setOnScrollListener( new OnScrollListener( )
        {
            // True from the first scroll-state change until idle. onScroll saves only while it is
            // true, so scrolling caused by setSelection or layout does not overwrite the saved
            // position.
            private boolean userscroll = false;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState)
            {
                userscroll = true;
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    userscroll = false;
                    // In state 2 the fast-scroll thumb is hidden 5 seconds after scrolling stops.
                    if( FastScollState == 2 )
                    {
                        view.postDelayed(FastScrollOut, 5000 );
                    }
                }

                if ( scrollState == SCROLL_STATE_TOUCH_SCROLL )
                {
                    // A touch scroll shows the thumb unless the state is 1, and cancels any
                    // pending hide so the thumb does not vanish mid-scroll.
                    if( FastScollState != 1 )
                    {
                        setFastScrollEnabled( true );
                        setFastScrollAlwaysVisible( true );
                    }
                    removeCallbacks( FastScrollOut );
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
            {
                if( TilingView.this.browseIndex != firstVisibleItem && userscroll )
                {
                    TilingView.this.browseIndex = firstVisibleItem;
                    savePositionToSP();
                }

            }
        } );
    }


    /**
     * After the detector sees the event, the switch tracks the active pointer and finishes
     * pinches. The event is always passed on to GridView, so normal scrolling and item clicks keep
     * working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                final float x = ev.getX();
                final float y = ev.getY();

                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = ev.getPointerId( 0 );
                break;
            }

            case MotionEvent.ACTION_MOVE:
                {
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if ( pointerIndex != -1 )
                    {
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        // Only move if the ScaleGestureDetector isn't processing a gesture.
                        if ( !mScaleDetector.isInProgress() )
                        {
                            final float dx = x - mLastTouchX;
                            final float dy = y - mLastTouchY;

                            mPosX += dx;
                            mPosY += dy;

                            invalidate();
                        }

                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                   break;
                }

            case MotionEvent.ACTION_UP:
                {
                    // A lift with no pinch counts as a click. After a pinch, the built-up factor
                    // sets the new width. Example: start 300 px, factor 0.5 gives 150; with a 180
                    // px minimum the width becomes 180, which is saved.
                    if( !mZooming )
                        performClick();
                    else
                    {
                        setStretchMode( STRETCH_COLUMN_WIDTH );
                        int columnWidth = Math.max( (int)( mScaleFactor * startTilesize ), MIN_TILE_WIDTH );
                        setColumnWidth( columnWidth );

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt( colKey, columnWidth );
                        editor.commit();
                        startTilesize = -1;
                        mScaleFactor = 1.0f;
                        mZooming = false;
                        // Returns to the first visible item recorded when the pinch began.
                        setSelection( LastAlbumPos );
                        invalidate();
                    }
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

            // A cancelled pinch still applies the clamped width, but does not write it to
            // preferences and does not reselect the earlier position.
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                if( mZooming )
                {
                    setStretchMode( STRETCH_COLUMN_WIDTH );

                    setColumnWidth( Math.max( (int)( mScaleFactor * startTilesize ), MIN_TILE_WIDTH ) );
                    startTilesize = -1;
                    mScaleFactor = 1.0f;
                    mZooming = false;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                {
                    // The index of the lifting pointer is encoded in the action bits.
                    final int pointerIndex = ( ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if ( pointerId == mActivePointerId )
                    {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                    // Lifting one finger of a pinch ends the zoom exactly as ACTION_UP does.
                    if( mZooming )
                    {
                        setStretchMode( STRETCH_COLUMN_WIDTH );
                        int columnWidth = Math.max( (int)( mScaleFactor * startTilesize ), MIN_TILE_WIDTH );
                        setColumnWidth( columnWidth );

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt( colKey, columnWidth );
                        editor.commit();
                        startTilesize = -1;
                        mScaleFactor = 1.0f;
                        mZooming = false;
                        setSelection( LastAlbumPos );
                        invalidate();
                    }
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }
        }

        return super.onTouchEvent( ev );
    }

    @Override
    public void onDraw( Canvas canvas )
    {
        super.onDraw(canvas);

        if ( mZooming )
        {
            canvas.scale( mScaleFactor, mScaleFactor );
        }
        else
            canvas.scale( 1.0f, 1.0f );
    }

    /**
     * On the first callback of a pinch it records the starting state. On every callback it
     * multiplies the step factor into mScaleFactor and clamps the result.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if ( !mZooming )
            {
                LastAlbumPos = getFirstVisiblePosition();
                mZooming = true;
                startTilesize = getCurrentColumnWidth();
                // Example: a 330 px start width with DEFAULT_TILE_SIZE 330 px (110 dp at density
                // 3) gives 1.0.
                currentTileScale = (float)startTilesize / DEFAULT_TILE_SIZE;
                // If the start scale exceeds MAX_SCALE by more than 0.5, the cap is 3.0. Otherwise
                // the cap is the view width over the default tile, which lets a tile grow to the
                // full view width. Example: 1080 / 330 gives about 3.27.
                if ( MAX_SCALE < currentTileScale - 0.5 )
                    superMax = MAX_SCALE;
                else
                    superMax = (float)getWidth() / DEFAULT_TILE_SIZE;
            }
            mScaleFactor *= detector.getScaleFactor();

            // Don't allow the object to get too small or too large.
            mScaleFactor = Math.max( MIN_SCALE / currentTileScale, Math.min( mScaleFactor, Math.max( 1.5f, ( superMax / currentTileScale ) ) ) );
            invalidate();
            return true;
        }
    }

    /**
     * On API 16 and above it uses the public getter. Earlier versions read GridView's private
     * mColumnWidth field by reflection, and a missing or inaccessible field becomes a
     * RuntimeException.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public int getCurrentColumnWidth()
    {
        int temp = -1;
        if( Build.VERSION.SDK_INT >= 16 )
        {
            temp = super.getColumnWidth();
        }
        else
        {
            try
            {
                final Field columnWidth = GridView.class.getDeclaredField( "mColumnWidth" );
                columnWidth.setAccessible( true );
                temp = (Integer) columnWidth.get( this );
                columnWidth.setAccessible( false );
            }
            catch ( NoSuchFieldException e )
            {
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException( e );
            }
        }   
        return temp;
    }

    /**
     * Restores only in sort modes other than radio and unsorted, under the key the browse
     * controller provides, defaulting to 0. The selection is posted through SafeSelection after
     * 100 ms rather than set at once.
     */
    public void loadPositionFromSP()
    {
        DataStorageAndSorting.SortBy current_sort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
        if( current_sort != DataStorageAndSorting.SortBy.kSortRadio && current_sort != DataStorageAndSorting.SortBy.kUnsorted )
        {
            final String key = MainWindowController.mainWindow.browseViewController.getPositionKey();
            final int position = settings.getInt( key, 0 );

            SelectionPos = position;
            if ( browseIndex != position )
                postDelayed( SafeSelection, 100 );
        }             
    }

    /**
     * Writes browseIndex under the position key, plus a "_HEADER" entry. For album sorting and the
     * three other sorts listed, that entry is the same index as an int. For other sorts it is the
     * album controller's key string, cut to 4 characters for year and 7 for last-modified.
     * Example: "ABCDEFGHIJ" becomes "ABCD" or "ABCDEFG".
     */
    public void savePositionToSP()
    {
        DataStorageAndSorting.SortBy current_sort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();

        final String key = MainWindowController.mainWindow.browseViewController.getPositionKey();

        if ( current_sort != DataStorageAndSorting.SortBy.kSortRadio && current_sort != DataStorageAndSorting.SortBy.kUnsorted )
        {
            final SharedPreferences.Editor editor = settings.edit();
            editor.putInt( key, browseIndex );

            if( DataStorageAndSorting.SortBy.kSortByAlbum == current_sort || current_sort == DataStorageAndSorting.SortBy.kSortUPNP || current_sort == DataStorageAndSorting.SortBy.kSortTidal || current_sort == DataStorageAndSorting.SortBy.kSortVeltabex )
            {
                editor.putInt( key + "_HEADER", browseIndex );
            }
            else
            {
                String keystring = MainWindowController.mainWindow.browseViewController.albumViewController.getKeyString( browseIndex );
                if ( DataStorageAndSorting.SortBy.kSortByYear == current_sort )
                {
                    if( keystring.length() < 4 )
                        keystring = keystring.substring( 0, keystring.length() );
                    else
                        keystring = keystring.substring( 0, 4 ) ;
                }

                if ( DataStorageAndSorting.SortBy.kSortByLastMod == current_sort )
                {
                    if( keystring.length() < 7 )
                        keystring = keystring.substring( 0, keystring.length() );
                    else
                        keystring = keystring.substring( 0, 7 );
                }

                editor.putString( key + "_HEADER", keystring );
            }
            editor.commit();
        }
    }

    /**
     * -1 means no state has been applied yet. 0 and 1 mean the thumb is always visible; 2 means
     * enabled and hidden after idle.
     */
    private int FastScollState = -1;
    /**
     * Retries every 100 ms until the adapter count reaches SelectionPos. Example: with
     * SelectionPos 40, a count of 0 during loading reposts; a count of 40 selects.
     */
    private Runnable SafeSelection = new Runnable( )
    {
        public void run()
        {
            final int count = getCount();
            if ( count >= SelectionPos )
                setSelection( SelectionPos );
            else
                postDelayed( SafeSelection, 100 );
        }
    };

    /**
     * Checks the state again, since it may have changed during the 5-second delay.
     */
    private Runnable FastScrollOut = new Runnable( )
    {
        public void run()
        {
            if( FastScollState == 2 )
            {
                setFastScrollEnabled( false );
                setFastScrollAlwaysVisible( false );
            }
        }
    };

    /**
     * Clearing to -1 first keeps SetFastScrollProperties from skipping the unchanged state, so its
     * view flags are applied again.
     */
    public void ResetFastScrollProperties()
    {
        int Dummy = FastScollState;
        FastScollState = -1;

        SetFastScrollProperties( Dummy );
    }

    /**
     * Ignores a repeat of the current state. State 2 stays always visible only when Utils.isKitKat
     * is true. Any other value is stored but changes no view flags.
     */
    public void SetFastScrollProperties( int state )
    {
        if( FastScollState != state )
        {
            FastScollState = state;
            switch( FastScollState )
            {
                case 0:
                case 1:
                    setFastScrollEnabled( true );
                    setFastScrollAlwaysVisible( true );
                    break;
                case 2:
                    {
                        setFastScrollEnabled( true );
                        if( Utils.isKitKat() )
                            setFastScrollAlwaysVisible( true );
                        else
                            setFastScrollAlwaysVisible( false );
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
