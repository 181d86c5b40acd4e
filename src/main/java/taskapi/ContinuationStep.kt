package taskapi

/** Same-package piece of a play-services tasks internal step: the one method MultiTask calls. */
interface ContinuationStep {
    fun complete()
}
