package filters;

import io.reactivex.functions.Predicate;

/** A predicate over list items, given to the list filters (adapters.TaggedFunction kind 9). */
public abstract class ItemFilter implements Predicate<Object> {

    /**
     * Redeclared without Predicate's throws Exception, so a filter cannot throw checked
     * exceptions.
     */
    @Override
    public abstract boolean test(Object item);
}
