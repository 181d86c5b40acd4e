package app.logging

abstract class Logger(
	val level : LogLevel
) {

	abstract fun write( logLevel : LogLevel, message : String )

	fun log( logLevel : LogLevel, message : String ) {
		// A message is written only when its level is at or above the configured level, assuming
		// LogLevel orders from most to least verbose.
		if( level <= logLevel ) {
			write( logLevel, message )
		}
	}

	fun debug( msg : String ) = log( LogLevel.DEBUG, msg )
	fun info( msg : String ) = log( LogLevel.INFO, msg )


	fun isEnabled( lvl : LogLevel ) = level <= lvl

	/**
	 * The message lambda runs only when the level is enabled, so costly strings are never built
	 * for dropped messages.
	 */
	fun logLazy( lvl : LogLevel, msg : () -> String ) {
		if( isEnabled( lvl ) ) {
			log( lvl, msg() )
		}
	}

}
