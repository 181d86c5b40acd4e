package once

import app.di.ViewModelFactory
import b7.Scheduler
import d7.DisposableContainer
import dagger.android.DispatchingAndroidInjector
import javax.inject.Inject
import no.ralmelin.android.activity.BaseActivity
import y6.HasAndroidInjector

open class DeleteProfileActivity2 : BaseActivity(), HasAndroidInjector {

    @Inject lateinit var mainThreadScheduler: Scheduler
    @Inject lateinit var viewModelFactory: ViewModelFactory
    @Inject lateinit var supportInjector: DispatchingAndroidInjector<Any>

    val pauseDisposables = DisposableContainer()
    val stopDisposables = DisposableContainer()
    val destroyDisposables = DisposableContainer()

    /**
     * Each container is cleared before the superclass callback, so work tied to that lifecycle
     * stage stops first.
     */
    final override fun onDestroy() {
        destroyDisposables.clear()
        super.onDestroy()
    }

    final override fun onPause() {
        pauseDisposables.clear()
        super.onPause()
    }

    final override fun onStop() {
        stopDisposables.clear()
        super.onStop()
    }

    /**
     * Marked final so subclasses cannot swap out the injected dispatcher that supplies injectors.
     */
    final override fun androidInjector(): DispatchingAndroidInjector<Any> {
        return supportInjector
    }
}
