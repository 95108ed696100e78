/*
 * Declares an interface extending kotlin.Function that adds no members.
 */
package d3;

public interface m_2 extends kotlin.Function {}
