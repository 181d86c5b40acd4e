package app.ui.handler

import android.os.Handler

/**
 * Same-package piece of the copied kotlinx-coroutines-android internals (kotlinx's internal
 * HandlerContext): the main dispatcher backed by an Android Handler.
 */
class HandlerDispatcher( val handler : Handler ) : MainDispatcher()
