/*
 * Three actions a popup button can carry: no action, renderer stop or renderer play, listed in
 * declaration order by all.
 */
package app.model;

public enum PopupButtonAction {
    POPUP_BUTTON_NO_ACTION,
    POPUP_BUTTON_RENDERER_STOP,
    POPUP_BUTTON_RENDERER_PLAY;

    public static PopupButtonAction[] all() {
        return new PopupButtonAction[] {
            POPUP_BUTTON_NO_ACTION,
            POPUP_BUTTON_RENDERER_STOP,
            POPUP_BUTTON_RENDERER_PLAY,
        };
    }
}
