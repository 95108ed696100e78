/*
 * Declares a kotlin.Function interface whose invoke takes three Object arguments and returns
 * Object.
 */
package d3;

public interface q_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1, Object p2);
}
