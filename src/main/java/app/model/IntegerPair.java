/*
 * Mutable holder for two Integer values; both stay null until assigned.
 */
package app.model;

public class IntegerPair {
    public Integer first;
    public Integer second;
}
