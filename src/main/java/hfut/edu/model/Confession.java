/*
 * Public fields with no behaviour, one per value a listed confession carries.
 */
package hfut.edu.model;

/**
 * A confession as the server lists it.
 */
public class Confession {
    public String content;
    public boolean anonymous;
    public String time;
}
