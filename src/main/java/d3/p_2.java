/*
 * Declares a kotlin.Function interface whose invoke takes two Object arguments and returns Object.
 */
package d3;

public interface p_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1);
}
