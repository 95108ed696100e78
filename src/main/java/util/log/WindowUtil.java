package util.log;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Window;

/**
 * Small helpers for dialog windows and text layout.
 */
public class WindowUtil {
    /**
     * Lets the dialog's own layout draw its background: the window adds none.
     */
    public static void configureWindow(Window window) {
        window.setBackgroundDrawable(null);
    }

    /**
     * Same parameters as the old StaticLayout constructor, built with StaticLayout.Builder.
     */
    public static StaticLayout createStaticLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment align,
                                                  float spacingMult, float spacingAdd, boolean includePad) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .build();
    }
}
