package lifecycle

/** Same-package piece of a play-services internal wrapper type that one MultiTask constructor takes. */
interface WrappedObject
