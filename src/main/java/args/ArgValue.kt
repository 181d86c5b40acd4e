package args

import sync.ArgKey

/** One argument for a fragment's or an activity's bundle, its key and its (serializable) value. */
class ArgValue(val key: ArgKey, val value: Any?)
