/*
 * Gson fills it from a reply body; message is shown when success is false.
 */
package hfut.edu.model;

/**
 * The server's answer: whether it succeeded, and why not.
 */
public class PublishResult {
    public boolean success;
    public String message;
}
