package com.velrevo.platinum;

/**
 * Stand-in for the renderer input ("source") class of the player's native library
 * ("platinum-jni"). The library hands a source over as three strings: name, type and visibility
 * ("true" or "false").
 */
public class SourceRef {
    public String SourceName;
    public String SourceType;
    public boolean IsVisible;

    public SourceRef(String[] source) {
        this(source[0], source[1], source[2]);
    }

    public SourceRef(String name, String type, String visible) {
        SourceName = name;
        SourceType = type;
        IsVisible = Boolean.parseBoolean(visible);
    }

    public String getSourceName() {
        return SourceName;
    }
}
