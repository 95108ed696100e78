/*
 * Keeps one instance, created when the class is initialized, and returns that same instance from
 * a().
 */
package d4;

import s2.e0;

public abstract class d_2 {
    public static final b_2 a = new a_2(e0.e(), e0.e(), e0.e(), e0.e(), e0.e(), false);

    public static final b_2 a() {
        return a;
    }
}
