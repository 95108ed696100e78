package d3;

/**
 * Declares no members of its own beyond those it inherits.
 */
public interface i_2 extends r2.b_2 {}
