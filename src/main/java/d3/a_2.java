package d3;

/**
 * Adds a single no-argument invoke that returns Object.
 */
public interface a_2 extends r2.b_2 {
    Object invoke();
}
