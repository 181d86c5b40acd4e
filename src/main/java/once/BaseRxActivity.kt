/*
 * Base activity that receives injected Rx and Dagger dependencies and offers three disposable
 * containers, one for each of pause, stop and destroy. Each lifecycle callback clears its
 * container before delegating to the superclass. Subclasses add subscriptions to whichever
 * container should end them.
 */
package once

import app.di.ViewModelFactory
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import javax.inject.Named
import no.ralmelin.android.activity.BaseActivity

open class BaseRxActivity : BaseActivity(), HasAndroidInjector {

    @set:Inject @setparam:Named("main") lateinit var mainThreadScheduler: Scheduler
    @set:Inject lateinit var viewModelFactory: ViewModelFactory
    @set:Inject lateinit var supportInjector: DispatchingAndroidInjector<Any>

    val pauseDisposables = CompositeDisposable()
    val stopDisposables = CompositeDisposable()
    val destroyDisposables = CompositeDisposable()

    /**
     * These overrides are final, so subclasses cannot skip the clearing. clear() disposes held
     * subscriptions but keeps the container usable, so subscriptions added after a later resume
     * are cleared again.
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

    final override fun androidInjector(): DispatchingAndroidInjector<Any> {
        return supportInjector
    }
}
