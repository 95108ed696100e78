/*
 * Declares a kotlin.Function interface whose invoke takes no arguments and returns Object.
 */
package d3;

public interface a_2 extends kotlin.Function {
    Object invoke();
}
