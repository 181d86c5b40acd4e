package no.priteria.routeplanner.common

import android.content.Context

import no.priteria.routeplanner.common.service.LocationService
import no.priteria.routeplanner.common.service.LocationServiceImpl

import data.DataSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.module

object DependencyInjection {
  // Common modules
  private val commonModule = module {
    // One shared LocationService for the whole app; get() resolves its constructor argument from
    // the same Koin context.
    single<LocationService> { LocationServiceImpl(get()) }
    // The journey server's client, pointed at by the setting journey_base_url.
    single<DataSource> { DataSource.create(androidContext()) }
  }

  /**
   * Initializes Global KoinContext
   *
   * @param context
   * @return resulting Koin application context
   */
  fun init(context: Context): KoinApplication {
    // startKoin may only be called once per process; a second call fails, so init must run a
    // single time.
    return startKoin {
      androidContext(context)
      modules(commonModule)
    }
  }
}
