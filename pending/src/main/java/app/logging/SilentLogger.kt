package app.logging

/**
 * Built with LogLevel.NONE, so log() passes through only levels ordered at or above NONE, and
 * write() discards them anyway.
 */
class SilentLogger : Logger( LogLevel.NONE ) {

    override fun write( logLevel : LogLevel, message : String ) {}

}
