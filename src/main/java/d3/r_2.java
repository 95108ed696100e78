/*
 * Declares a kotlin.Function interface whose invoke takes four Object arguments and returns
 * Object.
 */
package d3;

public interface r_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1, Object p2, Object p3);
}
