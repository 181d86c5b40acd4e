package net.jalvovia;

/**
 * Marks a parser that produces objects of type {@code T}.
 */
public interface ResponseParser<T> {

}
