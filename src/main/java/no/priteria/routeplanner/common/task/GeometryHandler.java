package no.priteria.routeplanner.common.task;

import no.priteria.routeplanner.model.GeometryResult;

/** Receives the route paths that a FetchGeometryTask fetched. */
public interface GeometryHandler {
    /**
     * Receives the whole result at once; paths are then looked up by id with getPointList.
     */
    void saveGeometryResult(GeometryResult geometryResult);
}
