package d3;

/**
 * Adds invoke taking one Object argument and returning Object.
 */
public interface l_2 extends r2.b_2 {
    Object invoke(Object p0);
}
