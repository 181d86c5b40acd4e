package bundleext

import android.content.Intent
import android.os.Bundle
import sync.ArgKey

/** Reads an ArgKey's serializable value from an intent's extras or a bundle, as the caller's type. */
@Suppress("UNCHECKED_CAST")
fun <T> Intent.getValue(key: ArgKey): T? = getSerializableExtra(key.key) as T?

@Suppress("UNCHECKED_CAST")
fun <T> Bundle.getValue(key: ArgKey): T? = getSerializable(key.key) as T?
