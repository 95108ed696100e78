/*
 * Wraps exactly seven arguments, nulls allowed, in a fixed-size List backed by an array.
 */
package app.veltabex.mapper;

import java.util.Arrays;
import java.util.List;

public abstract class Lists {
    public static List listOf(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth,
            Object seventh) {
        return Arrays.asList(first, second, third, fourth, fifth, sixth, seventh);
    }
}
