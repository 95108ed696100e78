/*
 * Shows up to three image buttons that pick album, song or header browsing, with the current
 * choice either hidden or marked. availableTypes is filtered from allTypes in its fixed order.
 * setAvailable and setSelected update it and the selection, and refreshButtons then decides for
 * each button whether it shows, which positional background it gets and whether it is marked
 * selected. A click selects that type first, then calls the OnOptionClickedListener. Constructors
 * call initViews before setAttributeSet, because the latter reads the context field that initViews
 * stores.
 */
package com.drataro.upnpcontroller.widget;

import app.ConfigManager;
import app.model.Theme;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StyleableAttrs;
import app.resource.ViewIds;
import app.settings2.AppSettings;

import util.log.UiUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Switch bar to choose the type of container items for browsing.
 * Three options are available: album, song and header.
 */
public class BrowseSwitchBar extends FrameLayout {

    /**
     * Each type carries a fixed int code from 0 to 2. fromValue returns null for any other code,
     * such as 3, so callers must handle null.
     */
    public enum BrowseType {
        ALBUM(0),
        SONG(1),
        HEADER(2);

        public final int value;

        BrowseType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

        public static BrowseType fromValue(int v) {
            for (BrowseType type: values()) {
                if (type.getValue() == v) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Returns a new array on every call, so a caller changing it does not affect the others.
         */
        public static BrowseType[] all() {
            return new BrowseType[] {ALBUM, SONG, HEADER};
        }
    }

    public interface OnOptionClickedListener {
        /**
         * Callback when any of the options is clicked.
         * @param type clicked option Type
         */
        void onOptionClicked(BrowseType type);
    }

    public ImageView albumButton, songButton, headerButton;
    public OnOptionClickedListener optionClickListener;
    public Context context;
    /**
     * When true, the selected type's button is removed from view and the remaining ones are laid
     * out and styled without it.
     */
    public boolean hideSelected;
    public boolean largeButtons;
    public final ArrayList<BrowseType> allTypes = new ArrayList<>(
            Arrays.asList(BrowseType.ALBUM, BrowseType.SONG, BrowseType.HEADER));
    public final ArrayList<BrowseType> availableTypes = new ArrayList<>(allTypes);
    /**
     * Starts as ALBUM. It becomes null after setAvailable(null) or whenever availableTypes is
     * empty at selection time.
     */
    public BrowseType selectedType = BrowseType.ALBUM;

    public BrowseSwitchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setAttributeSet(attrs);
        // Runs after the attributes are read, so hideSelected and largeButtons already apply to
        // the first draw.
        refreshButtons();
    }

    public BrowseSwitchBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setAttributeSet(attrs);
        refreshButtons();
    }

    private void setAttributeSet(AttributeSet attrs) {
        TypedArray tArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.BrowseSwitchBar, 0, 0);
        try {
            // By default, selected button option will be hidden in the UI
            hideSelected = tArray.getBoolean(StyleableAttrs.BrowseSwitchBar_widget_hide_selected, true);
            // Off by default. When on, refreshButtons resizes all three buttons to a dimension
            // resource.
            largeButtons = tArray.getBoolean(StyleableAttrs.BrowseSwitchBar_large_button, false);
        } finally {
            tArray.recycle();
        }
    }

    public final void initViews(Context context) {
        this.context = context;

        inflate(context, LayoutIds.widget_browse_switch_bar, this);

        albumButton = findViewById(ViewIds.iv_widget_album);
        songButton = findViewById(ViewIds.iv_widget_song);
        headerButton = findViewById(ViewIds.iv_widget_header);

        // Selection is updated before the listener runs, so getSelected inside the callback
        // returns the clicked type. With hideSelected on, the clicked button disappears.
        albumButton.setOnClickListener(v -> {
            setSelected(BrowseType.ALBUM);
            if (optionClickListener != null) optionClickListener.onOptionClicked(BrowseType.ALBUM);
        });
        songButton.setOnClickListener(v -> {
            setSelected(BrowseType.SONG);
            if (optionClickListener != null) optionClickListener.onOptionClicked(BrowseType.SONG);
        });
        headerButton.setOnClickListener(v -> {
            setSelected(BrowseType.HEADER);
            if (optionClickListener != null) optionClickListener.onOptionClicked(BrowseType.HEADER);
        });
    }

    /**
     * @param types {@link BrowseType}
     * @return true if 'types' holds as many options as are available and each of them is available
     */
    public boolean matchesAvailable(List<BrowseType> types) {
        // Only size and membership are compared, so order is ignored, and [ALBUM, ALBUM] against
        // available [ALBUM, SONG] also returns true.
        if (types == null || types.size() != availableTypes.size()) return false;
        for (BrowseType type: types) {
            if (!availableTypes.contains(type)) return false;
        }
        return true;
    }

    /**
     * Set the available options in this BrowseSwitchBar
     *
     * @param newTypes Pass null to make all buttons disappear
     * @param selectedType {@link BrowseType}
     */
    public void setAvailable(List<BrowseType> newTypes, BrowseType selectedType) {
        if (newTypes == null) {
            availableTypes.clear();
            this.selectedType = null;
            refreshButtons();
        } else {
            // Filtering goes through allTypes, so the result keeps ALBUM, SONG, HEADER order
            // whatever order newTypes has. For example, [HEADER, ALBUM] becomes [ALBUM, HEADER].
            ArrayList<BrowseType> unAvailable = new ArrayList<>(allTypes);
            unAvailable.removeAll(newTypes);
            availableTypes.clear();
            availableTypes.addAll(allTypes);
            availableTypes.removeAll(unAvailable);

            // The requested type is handed on, and setSelected replaces it if it is not in the new
            // list.
            setSelected(selectedType);
        }
    }

    public void setOnOptionClickedListener(OnOptionClickedListener listener) {
        optionClickListener = listener;
    }

    /**
     * @return selected {@link BrowseType}
     */
    public BrowseType getSelected() {
        return selectedType;
    }

    /**
     * @return Number of button/options available for user interaction
     */
    public int getAvailableCount() {
        return availableTypes.size();
    }

    public void setSelected(BrowseType selectedType) {
        BrowseType newType = selectedType;

        // A null or unavailable type falls back to the first available one. For example, SONG with
        // only [ALBUM, HEADER] available selects ALBUM. Only an empty list yields null.
        if (!availableTypes.contains(selectedType)) {
            newType = availableTypes.size() > 0 ? availableTypes.get(0) : null;
        }

        this.selectedType = newType;

        refreshButtons();
    }

    public final void refreshButtons() {
        // A copy is changed so availableTypes keeps the selected type while the displayed list
        // drops it.
        ArrayList<BrowseType> adjusted = new ArrayList<>(availableTypes);
        if (hideSelected) {
            adjusted.remove(selectedType);
        }
        updateButton(albumButton, BrowseType.ALBUM, adjusted);
        updateButton(songButton, BrowseType.SONG, adjusted);
        updateButton(headerButton, BrowseType.HEADER, adjusted);

        // Sizes are reapplied on every refresh. A button whose layout params are still null is
        // skipped.
        if (largeButtons && context != null) {
            int size = (int) context.getResources().getDimension(DimensionIds.switch_bar_large_btn_size);

            ViewGroup.LayoutParams albumParams = albumButton.getLayoutParams();
            if (albumParams != null) {
                albumParams.width = size;
                albumParams.height = size;
                albumButton.setLayoutParams(albumParams);
            }

            ViewGroup.LayoutParams songParams = songButton.getLayoutParams();
            if (songParams != null) {
                songParams.width = size;
                songParams.height = size;
                songButton.setLayoutParams(songParams);
            }
            ViewGroup.LayoutParams headerParams = headerButton.getLayoutParams();
            if (headerParams != null) {
                headerParams.width = size;
                headerParams.height = size;
                headerButton.setLayoutParams(headerParams);
            }
        }
    }

    public final void updateButton(ImageView button, BrowseType type, ArrayList<BrowseType> displayedTypes) {
        if (displayedTypes.contains(type)) {
            button.setVisibility(VISIBLE);
            // Position is counted within the displayed list, not all types, so hiding the selected
            // button shifts the other buttons' backgrounds.
            applyBackground(button, displayedTypes.indexOf(type), displayedTypes.size());
            // A theme background, when applied, replaces the positional one just set and shows the
            // selection itself, so setSelected is skipped.
            if (!applyColorThemeBackground(button, type == selectedType)) {
                button.setSelected(type == selectedType);
            }
        } else {
            // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
            button.setVisibility(GONE);
        }
    }

    // Used for the BLACK, AMBER and WHITE color themes when the selected option stays visible
    public final boolean applyColorThemeBackground(ImageView button, boolean isSelected) {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        // Returns false when hideSelected is on or context is null, leaving the positional
        // background and selected state from updateButton in place.
        if ((appSettings.getColorTheme() == Theme.BLACK.getCode()
                || appSettings.getColorTheme() == Theme.AMBER.getCode()
                || appSettings.getColorTheme() == Theme.WHITE.getCode()) && !hideSelected && context != null) {

            button.setBackgroundResource(UiUtils.getThemeResourceId(context,
                    isSelected ? ColorIds.view_selector_center_background : ColorIds.view_selector_inactive_background));
            return true;
        }
        return false;
    }

    public final void applyBackground(ImageView button, int pos, int size) {
        // Traced: one button gets the center background, two get center then right, and three get
        // left, center, right.
        if (size <= 1) {
            button.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.view_selector_center_background));
        } else if (pos == 0 && size != 2) {
            button.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.view_selector_left_background));
        } else if (pos < 2 && pos != size - 1) {
            button.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.view_selector_center_background));
        } else {
            button.setBackgroundResource(UiUtils.getThemeResourceId(context, ColorIds.view_selector_right_background));
        }
    }
}
