package app.logging

import org.koin.core.logger.Level

abstract class Logger(
	val level : Level
) {

	abstract fun write( logLevel : Level, message : String )

	fun log( logLevel : Level, message : String ) {
		// A message is written only when its level is at or above the configured level, assuming
		// Level orders from most to least verbose.
		if( level <= logLevel ) {
			write( logLevel, message )
		}
	}

	fun debug( msg : String ) = log( Level.DEBUG, msg )
	fun info( msg : String ) = log( Level.INFO, msg )


	fun isEnabled( lvl : Level ) = level <= lvl

	/**
	 * The message lambda runs only when the level is enabled, so costly strings are never built
	 * for dropped messages.
	 */
	fun logLazy( lvl : Level, msg : () -> String ) {
		if( isEnabled( lvl ) ) {
			log( lvl, msg() )
		}
	}

}
