package adapters;

import java.util.ArrayList;
import java.util.List;

import filters.ItemFilter;
import io.reactivex.functions.Function;

/**
 * A tagged list function; kind 9 (the only one created) keeps the items
 * of a list that its ItemFilter passes, in order.
 */
public final class TaggedFunction implements Function<List<?>, List<Object>> {

    public final int kind;
    public final Object input;

    public TaggedFunction(int kind, Object input) {
        this.kind = kind;
        this.input = input;
    }

    @Override
    public List<Object> apply(List<?> items) {
        // The input must be an ItemFilter whatever the kind, or the cast throws
        // ClassCastException.
        ItemFilter filter = (ItemFilter) input;
        // A new list is returned and the given one is left as it is. An empty input gives an empty
        // list.
        List<Object> kept = new ArrayList<>();
        for (Object item : items) {
            if (filter.test(item)) {
                kept.add(item);
            }
        }
        return kept;
    }
}
