/*
 * Gives subclass activities a coroutine scope on the main dispatcher, tied to a Job created in
 * onCreate and cancelled in onDestroy, so coroutines launched in it stop with the activity.
 */
package no.priteria.routeplanner.common.activity

import android.os.Bundle

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import no.priteria.routeplanner.common.AbstractCompatActivity

abstract class AbstractCoroutineScopedActivity : AbstractCompatActivity(),
    CoroutineScope {
  /**
   * Reading this before onCreate throws, because job is lateinit and still unset.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main
  private lateinit var job: Job

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    job = Job()
  }

  override fun onDestroy() {
    super.onDestroy()
    job.cancel()
  }
}
