/*
 * Holds a single non-final public static int field set to 2130903040.
 */
package app.resource;

public abstract class LanguageIds
{
    public static int languages = 2130903040;
}
