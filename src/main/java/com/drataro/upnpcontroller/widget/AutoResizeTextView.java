/*
 * A TextView that picks the largest text size between minTextSize and maxTextSize at which its
 * text fits the available width and height, and shortens the text with an ellipsis when even the
 * smallest size does not fit. Defaults derive from the caller's text size and may be overridden by
 * XML attributes; baseTextSize holds the size the caller set. Text and size changes set
 * needsResize, and onLayout then calls resizeText with the content box. resizeText binary-searches
 * the size using StaticLayout measurements, may rewrite the displayed text, and applies the chosen
 * size. resizedText marks text written by the view itself, so onTextChanged does not mistake it
 * for new source text.
 */
package com.drataro.upnpcontroller.widget;

import app.resource.StyleableAttrs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.log.WindowUtil;

public class AutoResizeTextView extends LuminTextView {
    /**
     * Kept for reading styled attributes and converting dp sizes to px.
     */
    public final Context context2;
    public OnResizeListener onResizeListener;
    /**
     * Set by onSizeChanged and onTextChanged, cleared at the end of a completed resizeText;
     * onLayout resizes when it is set or the bounds changed.
     */
    public boolean needsResize = false;
    /**
     * Untruncated text last passed in; getOriginalText falls back to getText when it is null.
     */
    public CharSequence originalText;
    /**
     * Replaced in applyPaintFlags by the base size and half of it, e.g. a 40px base gives max 40
     * and min 20, before attributes may override both.
     */
    public float maxTextSize = 128f;
    public float minTextSize = 12f;
    public final float fixedSpaceMultiplier = 1;
    public float lineSpacingMultiplier = 1.0f;
    public float lineSpacingAdd = 0.0f;
    public final float defaultHeightFactor = 1.15f;
    /**
     * Multiplies the StaticLayout height, e.g. a 100px layout counts as 115px; values below 1 fall
     * back to 1.15.
     */
    public float heightFactor = 1.15f;
    public boolean addEllipsis = true;
    /**
     * Last width given to resizeText, used by centerText while getWidth is still 0.
     */
    public int lastWidth = -1;
    /**
     * Set when centerText had no width to work with; resizeText retries centering after sizing.
     */
    public boolean pendingCenter = false;
    public float baseTextSize;
    public boolean midEllipse = false;
    @Nullable
    public CharSequence resizedText;
    /**
     * True only when max lines is positive and not Integer.MAX_VALUE; setMaxLines keeps it in
     * sync.
     */
    public boolean maxLinesLimited;
    public boolean oneLineWithoutCheck = false;

    public interface OnResizeListener {
        void onResize(TextView textView, float oldSize, float newSize);
    }

    public AutoResizeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context2 = context;
        applyPaintFlags();
        setAttributeSet(attrs);
    }

    public AutoResizeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context2 = context;
        applyPaintFlags();
        setAttributeSet(attrs);
    }

    /**
     * Runs before setAttributeSet so attribute values can override the defaults derived here.
     */
    private void applyPaintFlags() {
        baseTextSize = getTextSize();
        maxTextSize = baseTextSize;
        minTextSize = baseTextSize / 2f;
        setEllipsize(TextUtils.TruncateAt.END);
        int maxLines = getMaxLines();
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
            maxLinesLimited = true;
        }
    }

    @SuppressLint("PrivateResource")
    private void setAttributeSet(AttributeSet attrs) {
        TypedArray ta = context2.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.AutoResizeTextView, 0, 0);
        try {
            maxTextSize = ta.getDimension(StyleableAttrs.AutoResizeTextView_max_text_size, maxTextSize);
            minTextSize = ta.getDimension(StyleableAttrs.AutoResizeTextView_min_text_size, minTextSize);
            midEllipse = ta.getBoolean(StyleableAttrs.AutoResizeTextView_mid_ellipse, false);
            lineSpacingAdd = ta.getDimension(StyleableAttrs.AutoResizeTextView_auto_scale_spacing_add, 0.0f);
            lineSpacingMultiplier = ta.getFloat(StyleableAttrs.AutoResizeTextView_auto_scale_space_multiplier, 1.0f);
            heightFactor = ta.getFloat(StyleableAttrs.AutoResizeTextView_auto_scale_height_factory, defaultHeightFactor);
            oneLineWithoutCheck = ta.getBoolean(StyleableAttrs.AutoResizeTextView_one_line_without_check_width, false);
            // Keeps the height factor at or above 1 so text is never measured as shorter than its
            // layout.
            if (heightFactor < 1.0f) {
                heightFactor = defaultHeightFactor;
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * resizedText is set before setText so the onTextChanged callback fired by setText can
     * recognise this text.
     */
    private void setTextByResize(CharSequence text) {
        resizedText = text;
        setText(text);
    }

    /**
     * Changes padding only when compound padding differs from plain padding (compound drawables
     * take space), then splits the leftover width evenly. Example: width 300, compound padding 40
     * on each side, text width 119 gives (300 - 40 - 40 - 120) / 2 = 50 on each side.
     */
    public void centerText() {
        TextPaint paint = getPaint();
        Paint paintTemp = new TextPaint(paint);
        paintTemp.setTextSize(getTextSize());
        String str = getText().toString();
        float textWidth = paintTemp.measureText(str);
        int width = getWidth() == 0 ? lastWidth : getWidth();
        if (width <= 0) {
            pendingCenter = true;
            return;
        }
        pendingCenter = false;
        int left = getCompoundPaddingLeft();
        int right = getCompoundPaddingRight();
        if (left != getPaddingLeft() || right != getPaddingRight()) {
            int padding = (width - left - right - (int) (1 + textWidth)) / 2;
            if (padding > 0) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
    }

    /**
     * Measures on a copy of the paint so the view's own paint keeps its size; the result is the
     * wrapped layout height scaled by heightFactor.
     */
    public final int measureTextHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        TextPaint textPaint2 = new TextPaint(paint);
        textPaint2.setTextSize(textSize);
        StaticLayout layout = WindowUtil.createStaticLayout(text, textPaint2, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);
        float factor = heightFactor;
        if (heightFactor < 1.0f) {
            factor = defaultHeightFactor;
        }
        int height = (int) (layout.getHeight() * factor);
        return height;
    }

    public final int measureLineCount(CharSequence text, TextPaint paint, int width, float textSize) {
        TextPaint textPaint2 = new TextPaint(paint);
        textPaint2.setTextSize(textSize);
        StaticLayout layout = WindowUtil.createStaticLayout(text, textPaint2, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);
        return layout.getLineCount();
    }

    /**
     * Width of the text as one unwrapped line.
     */
    public final int measureTextWidth(CharSequence text, TextPaint paint, float textSize) {
        TextPaint textPaint2 = new TextPaint(paint);
        textPaint2.setTextSize(textSize);
        int width = (int) textPaint2.measureText(text.toString());
        return width;
    }

    public void restoreTextSize() {
        if (baseTextSize > 0)
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }

    /**
     * Falls back to measured sizes before the first layout pass, and subtracts compound padding to
     * get the content box.
     */
    public void resizeToView() {
        int height = getHeight();
        if (height <= 0) {
            height = getMeasuredHeight();
        }
        int width = getWidth();
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        int paddingV = height - getCompoundPaddingBottom() - getCompoundPaddingTop();
        int paddingH = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        resizeText(paddingH, paddingV);
    }

    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public CharSequence getOriginalText() {
        if (originalText != null) {
            return originalText;
        }
        return getText();
    }

    /**
     * Does nothing for empty text, a non-positive box, or a zero baseTextSize; the chosen size
     * ends up in minSize.
     */
    public void resizeText(int width, int height) {
        CharSequence text = getOriginalText();
        if (text != null && text.length() != 0 && height > 0 && width > 0) {
            if (baseTextSize == 0) {
                return;
            }
            lastWidth = width;
            TextPaint textPaint = getPaint();
            float currentFontSize = textPaint.getTextSize();
            float minSize = minTextSize;
            float maxSize = maxTextSize;
            // Zero means the line count is unlimited.
            int targetLines = maxLinesLimited ? getMaxLines() : 0;
            // Blank text spanning targetLines lines, used to cap the measured height
            String testString = null;
            // Only for 2 to 19 lines; e.g. 3 lines gives " \n \n ". Taking the smaller of the real
            // height and this blank text's height judges longer text by the height of its allowed
            // lines only.
            if (targetLines > 1 && targetLines < 20) {
                testString = " ";
                for (int index = 1; index < targetLines; index++) {
                    testString += "\n ";
                }
            }
            // Binary search for the largest text size that still fits
            if (targetLines != 1) {
                // At most 29 steps, stopping once the interval is 1px or less. Example: min 20,
                // max 40: trying 30 fits so min becomes 30, trying 35 overflows so max becomes 35,
                // and so on until the gap is at most 1.
                int count = 1;
                while (count < 30 && maxSize - minSize > 1) {
                    float size = (minSize + maxSize) / 2;
                    int calculatedHeight = measureTextHeight(text, textPaint, width, size);
                    if (testString != null) {
                        calculatedHeight = Math.min(calculatedHeight, measureTextHeight(testString, textPaint, width, size));
                    }
                    if (calculatedHeight > height) {
                        maxSize = size;
                    } else {
                        minSize = size;
                    }
                    count++;
                }
            } else {
                // With one line both the unwrapped width and the wrapped height must fit.
                int count = 1;
                while (count < 30 && maxSize - minSize > 1) {
                    float size = (minSize + maxSize) / 2;
                    if (oneLineWithoutCheck) {
                        // A thousand-fold width keeps the layout from wrapping, so only height is
                        // checked.
                        if (measureTextHeight(text, textPaint, 1000 * width, size) <= height) {
                            minSize = size;
                        } else {
                            maxSize = size;
                        }
                    } else {
                        int measuredWidth = measureTextWidth(text, textPaint, size);
                        int measuredHeight = measureTextHeight(text, textPaint, width, size);
                        if (measuredWidth <= width && measuredHeight <= height) {
                            minSize = size;
                        } else {
                            maxSize = size;
                        }
                    }
                    count++;
                }
            }
            int textHeight = measureTextHeight(text, textPaint, width, minSize);
            // With no line limit, max lines becomes the wrapped line count at the chosen size;
            // calling super leaves maxLinesLimited false.
            if (!maxLinesLimited) {
                int lineCount = measureLineCount(text, textPaint, width, minSize);
                super.setMaxLines(lineCount > 0 ? lineCount : Integer.MAX_VALUE);
            }
            boolean truncated = false;
            // The ellipsis branch runs only when ellipsis is enabled, the search never rose above
            // minTextSize, and the text is still too tall; otherwise the text is only cut at the
            // line limit.
            if (!addEllipsis || minSize != minTextSize || textHeight <= height) {
                if (getMaxLines() > 0) {
                    TextPaint textPaint2 = new TextPaint(textPaint);
                    textPaint2.setTextSize(minSize);
                    StaticLayout staticLayout = WindowUtil.createStaticLayout(text, textPaint2, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);
                    if (staticLayout.getLineCount() > getMaxLines()) {
                        // Offset of the first line past the limit, since line indices start at 0;
                        // the text is cut there and followed by a newline and three spaces.
                        int start = staticLayout.getLineStart(getMaxLines());
                        if (text.length() > start) {
                            setTextByResize(text.subSequence(0, start) + "\n   ");
                            truncated = true;
                        }
                    }
                }
            } else {
                TextPaint textPaint3 = new TextPaint(textPaint);
                textPaint3.setTextSize(minSize);
                StaticLayout staticLayout2 = WindowUtil.createStaticLayout(text, textPaint3, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);
                int lineCount = staticLayout2.getLineCount();
                // The line before the one at the bottom edge, i.e. the last line above the height
                // limit; a result of -1 means not even one line fits and nothing is changed.
                int lastLine = lineCount > 0 ? staticLayout2.getLineForVertical(height) - 1 : -1;
                if (lastLine >= 0) {
                    setTextByResize(text);
                    truncated = true;
                    if (midEllipse) {
                        int count = staticLayout2.getLineEnd(0);
                        if (count < 1 || text.length() < 2) {
                            setTextByResize(text.subSequence(0, 1) + "...");
                        } else {
                            // Keeps about half the first line from each end. Example: first line
                            // ends at 20 and length is 100, so headEnd is 11, tailStart is 89, and
                            // the result is the first 11 characters, "..." and the last 11.
                            int headEnd = (count / 2) + 1;
                            // The max stops the tail from overlapping the head in short text.
                            int tailStart = Math.max(text.length() - headEnd, headEnd);
                            String string = text.subSequence(0, headEnd) + "...";
                            string += text.subSequence(tailStart, text.length());
                            float ellipsizedWidth = textPaint3.measureText(string);
                            boolean flag = false;
                            // Shrink head and tail alternately until the text fits
                            while (width < ellipsizedWidth) {
                                // Alternately drops one character from the tail and the head; if
                                // either runs out, the first character plus "..." is shown
                                // instead.
                                if (flag) {
                                    headEnd--;
                                } else {
                                    tailStart++;
                                }
                                flag = !flag;
                                if (headEnd <= 0 || tailStart >= text.length()) {
                                    break;
                                }
                                string = text.subSequence(0, headEnd) + "...";
                                string = string + text.subSequence(tailStart, text.length());
                                ellipsizedWidth = textPaint3.measureText(string);
                            }
                            if (width < ellipsizedWidth) {
                                setTextByResize(text.subSequence(0, 1) + "...");
                            } else {
                                setTextByResize(string);
                            }
                        }
                    } else {
                        // Removes characters from the end of the last fitting line until that line
                        // plus "..." fits the width, then cuts the whole text there.
                        int lineStart = staticLayout2.getLineStart(lastLine);
                        int lineEnd = staticLayout2.getLineEnd(lastLine);
                        float lineWidth = staticLayout2.getLineWidth(lastLine);
                        float ellipsisWidth = textPaint3.measureText("...");
                        while (width < lineWidth + ellipsisWidth) {
                            lineWidth = textPaint3.measureText(text.subSequence(lineStart, lineEnd).toString());
                            lineEnd--;
                            if (lineStart > lineEnd) {
                                break;
                            }
                        }
                        if (lineEnd > 0) {
                            setTextByResize(text.subSequence(0, lineEnd) + "...");
                        } else {
                            setTextByResize(text.subSequence(0, 1) + "...");
                        }
                    }
                }
            }
            // When no cut was made but the display still holds earlier truncated text, the
            // original text is restored.
            if (!truncated) {
                CharSequence currentText = getText();
                boolean isEllipsis = !TextUtils.equals(currentText != null ? currentText.toString() : null, text.toString());
                if (isEllipsis) {
                    setTextByResize(text);
                }
            }
            if (pendingCenter) {
                centerText();
            }
            // Calls super so baseTextSize keeps the caller's size; the overridden setTextSize
            // would overwrite it with the fitted size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
            setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);
            if (onResizeListener != null) {
                // Both sizes are in px: the paint size before this pass and the chosen one.
                onResizeListener.onResize(this, currentFontSize, minSize);
            }
            needsResize = false;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // The content box is the new bounds minus compound padding, and the resize runs before
            // super.onLayout.
            int heightLimit = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
            int widthLimit = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only flags the change; the resize itself happens in the following onLayout.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Text written by setTextByResize is skipped once and does not replace originalText;
        // clearing resizedText lets a later identical setText count as new text.
        if (resizedText != null && text != null) {
            String newText = text.toString();
            String oldText = resizedText.toString();
            if (oldText.equals(newText)) {
                resizedText = null;
                return;
            }
        }
        this.originalText = text;
        needsResize = true;
        // Resets to the caller's size before resizing immediately with the current bounds.
        restoreTextSize();
        resizeToView();
    }

    public void setAddEllipsis(boolean ellipsis) {
        addEllipsis = ellipsis;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        maxLinesLimited = maxLines > 0 && maxLines != Integer.MAX_VALUE;
    }

    /**
     * Takes dp and converts it to px, e.g. 20dp at density 2 becomes 40px; setMaxTextSizePx takes
     * px directly.
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                maxTextSize,
                context2.getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setMaxTextSizePx(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Takes dp and stores px, like setMaxTextSize.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                minTextSize,
                context2.getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Records the caller's size as the base that restoreTextSize returns to.
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Same base tracking for sizes given with an explicit unit; getTextSize reports px.
        baseTextSize = getTextSize();
    }
}
