package app.logging

import org.koin.core.logger.Level

/**
 * Built with Level.NONE, so log() passes through only levels ordered at or above NONE, and
 * write() discards them anyway.
 */
class SilentLogger : Logger( Level.NONE ) {

    override fun write( logLevel : Level, message : String ) {}

}
