/*
 * Declares a kotlin.Function interface whose invoke takes one Object argument and returns Object.
 */
package d3;

public interface l_2 extends kotlin.Function {
    Object invoke(Object p0);
}
