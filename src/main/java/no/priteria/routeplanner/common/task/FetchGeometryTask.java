package no.priteria.routeplanner.common.task;

import android.text.TextUtils;

import java.util.List;

import data.DataSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.koin.java.KoinJavaComponent;

/**
 * Fetches route paths by their geometry ids from the journey server in the background
 * and hands them to the handler on the main thread; a cancelled task hands nothing, nor does a
 * failed one.
 */
public class FetchGeometryTask {
    private final GeometryHandler handler;
    private Disposable request;

    public FetchGeometryTask(GeometryHandler handler) {
        this.handler = handler;
    }

    public void execute(List<String> geometryIds) {
        // The ids go as one comma-joined string, e.g. [a, b] gives "a,b".
        request = KoinJavaComponent.<DataSource>get(DataSource.class).getGeometry(TextUtils.join(",", geometryIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler::saveGeometryResult, error -> { });
    }

    /**
     * The flag is ignored; disposing stops delivery to the handler, and before execute nothing
     * happens.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (request != null) {
            request.dispose();
        }
    }
}
