/*
 * A browse-grid tile: a vertical LinearLayout that inflates the "media_tile" layout, finds three
 * auto-resizing labels, a cover-art image, its frame and two icons, and draws artwork through the
 * image fetcher shared from MainWindowController. Each source-specific setter picks a URL and a
 * numeric image type, then either starts a fetch or shows a fallback resource and cancels pending
 * work. onMeasure sizes the tile from the current browse sorting, and onSizeChanged then squares
 * the art frame, passes its width to the fetcher and reloads the URL stored by setArtURL. The
 * constructor must run init before LoadTheme, because LoadTheme uses views that init looks up.
 */
package streamplayer.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageFetcher;
import streamplayer.util.ImageWorker;

public class TileView extends LinearLayout {

    /**
     * Evaluated when the class loads, so MainWindowController.mainWindow must already exist by
     * then; at density 2, 10dp gives 20px. Every constructor overwrites it in init, and because it
     * is static the value applies to all tiles.
     */
    private static int TILE_SIDE_PADDING = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10,
            MainWindowController.mainWindow.getResources().getDisplayMetrics()
    );

    private static int LABEL_HEIGHT = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20,
            MainWindowController.mainWindow.getResources().getDisplayMetrics()
    );

    public  static int THUMBNAIL_SIZE = 80;
    public  static int SMALL_TILE_SIZE = 200;
    public  static int MID_TILE_SIZE = 960;

    public AutoResizeTextView TitleText = null;

    public AutoResizeTextView ArtistText = null;

    public AutoResizeTextView ExtraText = null;

    public RecyclingImageView CoverArt = null;

    public RelativeLayout CoverArtFrame = null;

    public ImageView UPnPType = null;
    public ImageView MQAIcon = null;


    public boolean isRadio = false;
    /**
     * The fetcher is shared, not per tile, so each setter sets the loading image immediately
     * before calling loadImage.
     */
    private ImageFetcher mImageFetcher;
    /**
     * Only setArtURL stores this value; onSizeChanged reloads from it and reloadTile clears it.
     */
    private String ArtURL = "";

    /**
     * With an ItemIDType, the URL comes from TidalAccessManager.ParseImageURL with argument 3 and
     * loads as type 4, unless the fetcher has blacklisted that URL; in that case, or with no
     * ItemIDType, ItemPath loads as type 6. A null item or an empty ItemPath shows resID instead.
     */
    public void setTidalAlbumURL(TidalAccessManager.TidalItem ObjectID, int resID, boolean DeepSearch){

        // Resets the image to full width and wrap-content height on every call, because a recycled
        // tile may hold other params.
        CoverArt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        if((ObjectID != null) && !"".equals(ObjectID.ItemPath)) {
            mImageFetcher.setLoadingImage(resID);
            int ImgType;
            String AlbumURI;
            if (ObjectID.ItemIDType != null) {
                AlbumURI = TidalAccessManager.ParseImageURL(ObjectID.ImageID,ObjectID.ItemIDType,3);
                if (!MainWindowController.mImageFetcher.isURLinBlackList(AlbumURI)) {
                    ImgType = 4;
                } else {
                    AlbumURI = ObjectID.ItemPath;
                    ImgType = 6;
                }
            } else {
                AlbumURI = ObjectID.ItemPath;
                ImgType = 6;
            }

            mImageFetcher.loadImage(AlbumURI, CoverArt, ImgType);
        }else {
            CoverArt.setImageResource(resID);
            // Cancelling the work bound to CoverArt keeps a pending fetch for a previous item from
            // replacing the fallback image later.
            ImageWorker.cancelWork(CoverArt);
        }
    }

    /**
     * Same flow as the Tidal setter, except that the item's ImageURL is used directly and the
     * ItemPath fallback loads as type 7.
     */
    public void setVeltabexAlbumURL(VeltabexAccessManager.VeltabexItem Object , int resID, boolean DeepSearch){


        CoverArt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mImageFetcher.setLoadingImage(resID);
        if((Object != null) && !"".equals(Object.ItemPath)) {
            mImageFetcher.setLoadingImage(resID);
            int ImgType;
            String AlbumURI;
            if (Object.ItemIDType != null) {
                AlbumURI = Object.ImageURL;
                if (!MainWindowController.mImageFetcher.isURLinBlackList(AlbumURI)) {
                    ImgType = 4;
                } else {
                    AlbumURI = Object.ItemPath;
                    ImgType = 7;
                }
            } else {
                AlbumURI = Object.ItemPath;
                ImgType = 7;
            }

            mImageFetcher.loadImage(AlbumURI, CoverArt, ImgType);
        }else {
            CoverArt.setImageResource(resID);
            ImageWorker.cancelWork(CoverArt);
        }
    }

    /**
     * Loads as type 5 when DeepSearch is set and type 4 otherwise. A null or empty URL shows
     * resID.
     */
    public void setUpnpAlbumURL(String artURL,int resID,boolean DeepSearch){
        CoverArt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mImageFetcher.setLoadingImage(resID);

        if((artURL != null) && !artURL.isEmpty()) {
            mImageFetcher.loadImage(artURL, CoverArt, DeepSearch?5:4);
        }
        else{
            CoverArt.setImageResource(resID);
            ImageWorker.cancelWork(CoverArt);
        }
    }

    /**
     * Passes resID 0, so an empty URL leaves CoverArt with no image resource.
     */
    public void setArtURL(String artURL,final boolean IsRadio){
        setArtURL(artURL,0,IsRadio);
    }

    public void setArtURL(final String artURL,final int resID,final boolean IsRadio){

        // All work, including storing ArtURL and isRadio, is posted to the view's message queue.
        // Callers off the UI thread can therefore use it, and onSizeChanged later reloads the same
        // URL.
        post(new Runnable() {public void run() {
            ArtURL = artURL;
            isRadio = IsRadio;
            CoverArt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            mImageFetcher.setLoadingImage(resID);

            if ((artURL != null) && !artURL.isEmpty()) {
                // Radio art loads as type 2 and other art as type 3, matching the reload in
                // onSizeChanged.
                mImageFetcher.loadImage(artURL, CoverArt, IsRadio ? 2 : 3);
            } else {
                CoverArt.setImageResource(resID);
                ImageWorker.cancelWork(CoverArt);
            }
        }
        });

    }

    public TileView(Context context) {
        this(context, null, 0);
    }

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        LoadTheme();
    }

    private void init() {

        // The "isTablet" boolean is looked up by name in the main window's package and drives
        // every size choice below.
        boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
        if (tabletSize){

            // Both branches write the shared statics, so the most recently constructed tile sets
            // padding and label height for every tile.
            TILE_SIDE_PADDING = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    MainWindowController.mainWindow.getResources().getDisplayMetrics()
            );

            LABEL_HEIGHT = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20,
                    MainWindowController.mainWindow.getResources().getDisplayMetrics()
            );

        }else{
            TILE_SIDE_PADDING = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4,
                    MainWindowController.mainWindow.getResources().getDisplayMetrics()
            );

            LABEL_HEIGHT = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 17,
                    MainWindowController.mainWindow.getResources().getDisplayMetrics()
            );

        }

        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("media_tile", "layout", MainWindowController.mainWindow.getPackageName());
        // attachToRoot is true, so the inflated views become children of this tile and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(layoutID, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);
        // Only horizontal padding; onMeasure and onSizeChanged subtract it twice to get the square
        // art side.
        setPadding(TILE_SIDE_PADDING,0,TILE_SIDE_PADDING,0);

        setClipChildren(false);
        setClipToPadding(false);

        TitleText = (AutoResizeTextView)  findViewById(MainWindowController.mainWindow.getResources().getIdentifier("media_tile_label_1", "id", MainWindowController.mainWindow.getPackageName()));
        ArtistText = (AutoResizeTextView)  findViewById(MainWindowController.mainWindow.getResources().getIdentifier("media_tile_label_2", "id", MainWindowController.mainWindow.getPackageName()));
        ExtraText = (AutoResizeTextView)  findViewById(MainWindowController.mainWindow.getResources().getIdentifier("media_tile_label_3", "id", MainWindowController.mainWindow.getPackageName()));

        CoverArt = (RecyclingImageView)  findViewById(MainWindowController.mainWindow.getResources().getIdentifier("media_tile_cover_art", "id", MainWindowController.mainWindow.getPackageName()));
        CoverArtFrame = (RelativeLayout)  findViewById(MainWindowController.mainWindow.getResources().getIdentifier("media_tile_coverart_frame", "id", MainWindowController.mainWindow.getPackageName()));
        UPnPType = (ImageView)  findViewById(MainWindowController.mainWindow.getResources().getIdentifier("media_tile_upnp_type", "id", MainWindowController.mainWindow.getPackageName()));

        UPnPType.setVisibility(View.GONE);

        // MQAIcon is null-checked because the layout may have no "cell_mqa_icon", while UPnPType
        // is assumed present.
        MQAIcon = (ImageView) findViewById(MainWindowController.mainWindow.getResources().getIdentifier("cell_mqa_icon", "id", MainWindowController.mainWindow.getPackageName()));
        if (MQAIcon != null)
            MQAIcon.setVisibility(View.GONE);

        isRadio = false;

        if (tabletSize){

            TitleText.setMaxTextSize(17f);
            ArtistText.setMaxTextSize(15f);
            ExtraText.setMaxTextSize(15f);
            TitleText.setMinTextSize(14f);
            ArtistText.setMinTextSize(13f);
            ExtraText.setMinTextSize(13f);

        }
        else{

            TitleText.setMaxTextSize(14f);
            ArtistText.setMaxTextSize(13f);
            ExtraText.setMaxTextSize(13f);
            TitleText.setMinTextSize(11f);
            ArtistText.setMinTextSize(10f);
            ExtraText.setMinTextSize(10f);

            // Only phones force the three label heights to LABEL_HEIGHT (17dp); tablets keep the
            // heights from the layout.
            ViewGroup.LayoutParams params= TitleText.getLayoutParams();
            params.height=LABEL_HEIGHT;
            TitleText.setLayoutParams(params);

            params= ArtistText.getLayoutParams();
            params.height=LABEL_HEIGHT;
            ArtistText.setLayoutParams(params);

            params= ExtraText.getLayoutParams();
            params.height=LABEL_HEIGHT;
            ExtraText.setLayoutParams(params);

        }

        TitleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        ArtistText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        ExtraText.setEllipsize(TextUtils.TruncateAt.MIDDLE);


        mImageFetcher = MainWindowController.mImageFetcher;

    }

    private void LoadTheme(){

        // The theme must give at least an x and a y offset; otherwise the shadow is removed with
        // radius 0 and color 0.
        int[] SongTitleShadow = ThemeManager.GetShadowOffsetForTheme(ThemeManager.Color.QueueViewTitleShadowColor);
        if(SongTitleShadow != null && SongTitleShadow.length > 1){
            TitleText.setShadowLayer(1.0f, SongTitleShadow[0], SongTitleShadow[1], ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueViewTitleShadowColor)));
        }
        else{
            TitleText.setShadowLayer(0.0f, 0.0f,0.f, 0);
        }

        // Setting 4008 equal to 1 turns the artwork shadow off. The default 0 draws the
        // "dropshadow" background with 5dp right and bottom padding, for example 10px at density
        // 2.
        SharedPreferences settings = getContext().getSharedPreferences("DeviceSettingTag", 0);
        int ArtworkShadow = settings.getInt(SettingListAdapter.getKeyForSetting(4008), 0);

        if (ArtworkShadow == 1) {

            CoverArt.setBackgroundResource(0);
            CoverArt.setPadding(0, 0, 0, 0);
        }else{

            float density = getResources().getDisplayMetrics().density;
            int padding = (int) (5 * density);
            CoverArt.setBackgroundResource(MainWindowController.mainWindow.getResources().getIdentifier("dropshadow", "drawable", MainWindowController.mainWindow.getPackageName()));
            CoverArt.setPadding(0, 0, padding, padding);

        }
    }

    /**
     * Prepares a reused tile: cancels pending work first so it cannot repaint, clears the stored
     * URL and loaded flag, and reapplies the theme so a changed shadow setting takes effect.
     */
    void reloadTile(){
        isRadio = false;
        ArtURL = "";
        ImageWorker.cancelWork(CoverArt);
        CoverArt.setImageURL(ArtURL);
        CoverArt.setLoadedArt(false);

        LoadTheme();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Height is the width minus both side paddings, which is the art square, plus the label
        // rows. A 300px-wide tablet tile at density 2 gives 300 - 40 + 80 = 340 with two rows, or
        // 380 with three.
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Square cover art plus two label rows for albums/artists and
        // online sources, three label rows for everything else.
        DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
        // Reads the sorting through mainWindow.browseViewController.dataStore on every measure
        // pass, so that chain must be set whenever tiles are measured.
        if (currentSort == DataStorageAndSorting.SortBy.kSortByAlbum
                || currentSort == DataStorageAndSorting.SortBy.kSortByArtist
                || currentSort == DataStorageAndSorting.SortBy.kSortByAlbumArtist
                || currentSort == DataStorageAndSorting.SortBy.kSortUPNP
                || currentSort == DataStorageAndSorting.SortBy.kSortVeltabex
                || currentSort == DataStorageAndSorting.SortBy.kSortTidal
                || currentSort == DataStorageAndSorting.SortBy.kSortRadio) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(originalWidth - TILE_SIDE_PADDING * 2 + (2 * LABEL_HEIGHT), MeasureSpec.EXACTLY));

        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(originalWidth - TILE_SIDE_PADDING * 2 + (3 * LABEL_HEIGHT), MeasureSpec.EXACTLY));

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Frame height equals the content width (w minus both paddings), which makes the cover art
        // square.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                w - TILE_SIDE_PADDING * 2
        );

        final TileView view = this;

        // Posted so that updating the frame's layout and resizing the labels run after the current
        // size change instead of inside it.
        post(new Runnable() {
            public void run() {
                view.updateViewLayout(CoverArtFrame, params);
                TitleText.resizeToView();
                ArtistText.resizeToView();
                ExtraText.resizeToView();

                // Set new image size.
                int imageWidth = CoverArtFrame.getWidth();

                // The width goes to the shared fetcher, so it also applies to later loads by other
                // tiles.
                mImageFetcher.setImageSize(imageWidth);
                // Skipped while the frame has no width yet or no URL was stored. Art from the
                // UPnP, Tidal and Veltabex setters never sets ArtURL, so it is not reloaded here.
                if(imageWidth > 0 && ArtURL != null && ArtURL.length() > 0) {
                    mImageFetcher.setLoadingImage(isRadio?ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_radio_150x150):ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_150x150));
                    mImageFetcher.loadImage(ArtURL,CoverArt, isRadio ? 2 : 3);
                }

                SharedPreferences settings = getContext().getSharedPreferences("DeviceSettingTag", 0);
                int ArtworkShadow = settings.getInt(SettingListAdapter.getKeyForSetting(4008), 0);

                // With the shadow off, only the padding is reset here; the background was already
                // cleared by LoadTheme.
                if (ArtworkShadow == 1) {
                    CoverArt.setPadding(0, 0, 0, 0);
                }else{
                    float density = getResources().getDisplayMetrics().density;
                    int padding = (int) (5 * density);
                    CoverArt.setBackgroundResource(MainWindowController.mainWindow.getResources().getIdentifier("dropshadow", "drawable", MainWindowController.mainWindow.getPackageName()));
                    CoverArt.setPadding(0, 0, padding, padding);
                }
            }
        });

    }

}
