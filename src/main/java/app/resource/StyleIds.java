/*
 * Holds text style and theme resource IDs as mutable public static ints, so each can be reassigned
 * at runtime and none is a compile-time constant.
 */
package app.resource;

// Style resource IDs.
public abstract class StyleIds {
    public static int textTitle = 2131952740;
    public static int textBold = 2131952737;
    public static int textNormal = 2131952738;
    public static int textNormalEditText = 2131952739;
    /**
     * Themes: two app themes, four dialog themes and five Magic themes, each its own ID.
     */
    public static int AppTheme = 2131951626;
    public static int AppThemeDark = 2131951628;
    public static int LightDialogTheme = 2131951908;
    public static int DarkDialogTheme = 2131951906;
    public static int BlackDialogTheme = 2131951901;
    public static int WhiteDialogTheme = 2131952363;
    public static int MagicLightTheme = 2131951918;
    public static int MagicDarkTheme = 2131951917;
    public static int MagicBlackTheme = 2131951916;
    public static int MagicWhiteTheme = 2131951919;
    public static int MagicAmberTheme = 2131951915;
}
