package app.ordersummary;

import java.util.List;

import io.reactivex.functions.Function;

/** Own piece: kind 5 passes on the entries of a list one by one (as an Iterable). */
public final class ResultMapper implements Function<Object, Iterable<Object>> {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterable<Object> apply(Object list) {
        return (List<Object>) list;
    }
}
