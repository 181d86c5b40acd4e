/*
 * Enumerates four coroutine start modes as plain constants with no fields or methods.
 */
package app.coroutines;

public enum CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED
}
