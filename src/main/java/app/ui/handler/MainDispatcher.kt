package app.ui.handler

/**
 * Same-package piece of the copied kotlinx-coroutines-android internals (kotlinx's HandlerDispatcher,
 * which is sealed): the type of the main-thread dispatcher.
 */
abstract class MainDispatcher
