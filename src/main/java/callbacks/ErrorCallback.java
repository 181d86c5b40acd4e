package callbacks;

/** A callback of a request whose reply carries no result worth typing. */
public abstract class ErrorCallback extends Callback<Object, Object> {
}
