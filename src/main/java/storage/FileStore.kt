package storage

import java.io.File

/** Same-package piece of Crashlytics' internal file store: the directory MultiTask reads from. */
class FileStore(@JvmField val filesDir: File)
