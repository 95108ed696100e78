/*
 * Binds a text-editing row of a settings list to a Caption item, and hides the row for any other
 * item or an inactive one. setItem writes typed text back to the item and runs the item's
 * formatter callbacks on IME actions. It also runs them 500 ms after a focus loss through a posted
 * runnable, and keeps the item's focused flag in step with the EditText. Each listener captures
 * the bound position and a binding token, and acts only while both still match the holder, so
 * listeners left by an earlier binding do nothing. Focus wanted while the view is detached is kept
 * in pendingFocus and requested by onAttached.
 */
package app.ui.holder;

import app.model.Callback2;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.Caption;

import util.log.Logger2;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class EditHolder extends BaseViewHolder {
    /**
     * Tag passed to every log call in this holder.
     */
    public static final String TAG = "u1.i";
    public final Context context;
    public ImageView editIcon;
    public final EditText editText;
    public final TextInputLayout inputLayout;
    public final View divider;
    /**
     * Adapter position of the current binding; listeners compare the position they captured
     * against it.
     */
    public int position;
    public int bindToken;
    /**
     * Watcher added by the latest binding, kept so the next binding can remove it before adding
     * its own.
     */
    public TextWatcher textWatcher;
    public View.OnFocusChangeListener focusListener;
    /**
     * Focus listener that was on the EditText before this holder installed its own; it is called
     * after this holder's handling.
     */
    public View.OnFocusChangeListener previousFocusListener;
    /**
     * Set by setItem when focus is wanted while detached; onAttached requests focus and clears it.
     */
    public boolean pendingFocus;
    /**
     * True between onAttached and onDetached; focus changes while it is false skip the icon and
     * formatter handling.
     */
    public boolean attached;
    /**
     * Delayed formatter runnable from the latest focus loss, kept so a newer loss can cancel it.
     */
    public Runnable pendingFocusRunnable;
    /**
     * elapsedRealtime of the focus request made in onAttached, zero until then; a focus loss
     * within focusWindowMs after it asks for focus again instead of scheduling formatters.
     */
    public long focusRequestTime;
    public long focusWindowMs = 500L;

    /**
     * Hides the edit icon at once but shows it only after 100 ms. Any pending show is cancelled
     * first, so regaining focus within 100 ms of losing it keeps the icon hidden.
     */
    public final void setEditIconVisible(boolean visible) {
        try {
            editIcon.removeCallbacks(showIconRunnable);
        } catch (Exception e) {
            Logger2.debug(TAG, e.toString());
        }

        if (visible) {
            // Show the icon after a short delay unless it is already shown
            if (editIcon.getVisibility() != View.VISIBLE) {
                editIcon.postDelayed(showIconRunnable, 100);
            }
        } else {
            editIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted by setEditIconVisible; the catch only logs the failure.
     */
    public final Runnable showIconRunnable = () -> {
        try {
            editIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger2.debug(TAG, e.toString());
        }
    };

    public EditHolder(Context context, ViewGroup group, int layoutResId) {
        super(context, group, layoutResId);
        this.context = context;
        editIcon = rootView.findViewById(ViewIds.iv_edit_icon);
        editText = rootView.findViewById(ViewIds.et_data);
        inputLayout = rootView.findViewById(ViewIds.til_data);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    /**
     * When pendingFocus is set, asks for focus at once and again after 500 ms. It records the time
     * so the focus listener asks again if focus is lost within focusWindowMs.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        Logger2.debug(TAG, "onAttached");
        attached = true;
        if (pendingFocus) {
            editText.postDelayed(() -> {
                try {
                    editText.requestFocus();
                } catch (Exception e) {
                    Logger2.error(TAG, e.toString());
                }
            }, 500);
            focusRequestTime = SystemClock.elapsedRealtime();
            editText.requestFocus();
            pendingFocus = false;
        }
    }

    /**
     * Clearing attached makes the focus listener skip icon and formatter work; runnables already
     * posted are not cancelled here.
     */
    @Override
    public void onDetached() {
        super.onDetached();
        Logger2.debug(TAG, "onDetached");
        attached = false;
    }

    /**
     * For non-Caption and inactive items, the input, divider and icon are hidden and the method
     * returns after the token increment, so listeners from the previous binding still stop acting.
     */
    @Override
    public void setItem(Object object, int position) {
        Logger2.debug(TAG, "setItem");
        this.position = position;
        // Listeners of an older binding check this token and ignore their events
        int token = ++bindToken;
        if (!(object instanceof Caption)) {
            inputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            return;
        }

        Caption field = (Caption) object;
        if (!field.isActive()) {
            inputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            return;
        }

        inputLayout.setVisibility(View.VISIBLE);
        String text = field.getTitle();
        // Numeric captions get the number keyboard, all others plain text.
        editText.setInputType(field.numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        editText.setText(text);
        // Puts the cursor after the last character, e.g. at index 5 for "Hello".
        editText.setSelection(text.length());
        editText.setHint(field.getDescription());
        // setText above ran while the old watcher was still attached, but the token had already
        // changed, so it wrote nothing; removing it leaves one watcher from this holder on the
        // field.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here position is setItem's parameter captured at bind time, while getPosition
                // reads the holder's current field.
                if (position == getPosition(EditHolder.this) && getBindToken(EditHolder.this) == token) {
                    field.setTitle(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        };
        editText.addTextChangedListener(textWatcher);
        // formatter runs on DONE and NEXT, doneFormatter only on DONE, and nextFormatter only on
        // NEXT. Returning true tells the editor the action was handled.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean consume = false;
            if (position == getPosition(EditHolder.this) && getBindToken(EditHolder.this) == token) {
                Logger2.debug(TAG, "setOnEditorActionListener contant.value=" + field.getTitle());
                // With DONE and both formatter and doneFormatter set, formatter runs first, then
                // doneFormatter, and true is returned. With NEXT and only doneFormatter set,
                // nothing runs and false leaves the editor its default action.
                if (field.formatter != null && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {
                    consume = true;
                    field.formatter.onResult(field);
                }
                if (field.doneFormatter != null && actionId == EditorInfo.IME_ACTION_DONE) {
                    consume = true;
                    field.doneFormatter.onResult(field);
                } else if (field.nextFormatter != null && actionId == EditorInfo.IME_ACTION_NEXT) {
                    consume = true;
                    field.nextFormatter.onResult(field);
                }
            }

            return consume;
        });
        // The starting icon state skips the 100 ms delay of setEditIconVisible.
        editIcon.setVisibility(editText.isFocused() ? View.INVISIBLE : View.VISIBLE);
        // If the EditText still carries this holder's listener from the previous binding, the
        // listener saved before it is used instead, so rebinding does not nest the holder's
        // listeners.
        View.OnFocusChangeListener currentListener = editText.getOnFocusChangeListener();
        // Chain to the listener that was set before this holder's own one
        View.OnFocusChangeListener listener = currentListener == focusListener ? previousFocusListener : currentListener;
        focusListener = (view, focused) -> {
            // The chained listener is called only inside this check, so it gets nothing once the
            // binding is stale.
            if (position == getPosition(EditHolder.this) && getBindToken(EditHolder.this) == token) {
                if (attached) {
                    setEditIconVisible(!focused);
                    // Only a real change of the item's focused flag leads on, so repeated losses
                    // for an item already unfocused schedule nothing.
                    if (field.focused != focused) {
                        field.focused = focused;
                        if (!focused) {
                            Logger2.debug(TAG, "update focus - unfocus");
                            // With the 500 ms window, focus requested at 10000 ms and lost at
                            // 10300 ms is requested again; lost at 10600 ms, the formatters are
                            // scheduled instead.
                            if (focusRequestTime != 0 && SystemClock.elapsedRealtime() - focusRequestTime <= focusWindowMs) {
                                Logger2.debug(TAG, "requestFocus again");
                                editText.requestFocus();
                            } else {
                                Logger2.debug(TAG, "update focus start runnable");
                                // Cancel any previous pending runnable
                                if (pendingFocusRunnable != null) {
                                    try {
                                        editText.removeCallbacks(pendingFocusRunnable);
                                    } catch (Exception e) {
                                        Logger2.error(TAG, e.toString());
                                    }
                                }

                                Runnable r = () -> {
                                    try {
                                        // Only run the callbacks if the field is still unfocused
                                        Logger2.debug(TAG, "update focus runnable: focus=" + field.focused + " parentDetached=" + field.parentDetached);
                                        // Checked 500 ms after the focus loss, so regaining focus
                                        // in the meantime skips the formatters. nextFormatter
                                        // never runs on focus loss.
                                        if (!field.focused && !field.parentDetached) {
                                            Logger2.debug(TAG, "update focus runnable pass contant.value=" + field.getTitle());
                                            if (field.formatter != null) {
                                                field.formatter.onResult(field);
                                            }
                                            if (field.doneFormatter != null) {
                                                field.doneFormatter.onResult(field);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Logger2.error(TAG, ex.toString());
                                    }
                                };
                                pendingFocusRunnable = r;
                                editText.postDelayed(pendingFocusRunnable, 500);
                            }
                        }
                    }
                    Logger2.debug(TAG, "update focus:" + focused);
                } else {
                    Logger2.debug(TAG, "skip update focus:" + focused);
                }
                if (listener != null) {
                    listener.onFocusChange(view, focused);
                }
            }
        };
        // Saved so the next binding can recognise focusListener and chain to this listener
        // instead.
        previousFocusListener = listener;
        editText.setOnFocusChangeListener(focusListener);
        inputLayout.setEndIconVisible(false);
        // An item flagged as focused gets focus back, now if attached or otherwise through
        // pendingFocus and onAttached.
        if (field.focused) {
            if (!attached) {
                pendingFocus = true;
                Logger2.debug(TAG, "delay request focus");
            } else {
                editText.requestFocus();
                Logger2.debug(TAG, "request focus");
            }
        }
        // The divider is hidden under the last row: with 5 items, position 4 has none; without a
        // parent adapter count is -1 and it shows.
        int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(count > 0 && position == count - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Static accessors let the listeners read the holder's current fields rather than values
     * captured at bind time.
     */
    public static int getPosition(EditHolder holder) {
        return holder.position;
    }

    public static int getBindToken(EditHolder holder) {
        return holder.bindToken;
    }

    /**
     * Creates EditHolders with the edit row layout.
     */
    public static class EditHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;

        public EditHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public EditHolder createViewHolder(ViewGroup group) {
            return new EditHolder(context, group, LayoutIds.view_holder_edit);
        }
    }
}
