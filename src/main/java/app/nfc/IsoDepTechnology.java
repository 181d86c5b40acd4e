package app.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

/**
 * Wraps an IsoDep so it can be handled as a TagTechnology; every call is forwarded directly to the
 * wrapped isoDep.
 */
public final class IsoDepTechnology implements TagTechnology
{
	// region Fields
	public final IsoDep isoDep;
	/**
	 * Set only to false and never updated, so it does not reflect close().
	 */
	public final boolean isClosed;
	// endregion

	// region Constructor
	public IsoDepTechnology( final IsoDep isoDep )
	{
		// Only the wrapped IsoDep is stored; none of the forwarding methods guards against a null
		// isoDep.
		super();

		this.isoDep = isoDep;

		isClosed = false;
	}
	// endregion

	// region Public Methods
	@Override public final void close() throws IOException
	{
		// IOExceptions from the tag propagate unchanged.
		isoDep.close();
	}

	/**
	 * Connection state lives in isoDep; this class keeps no state of its own.
	 */
	@Override public final void connect() throws IOException
	{
		isoDep.connect();
	}

	@Override public final Tag getTag()
	{
		return isoDep.getTag();
	}

	@Override public final boolean isConnected()
	{
		return isoDep.isConnected();
	}

	/**
	 * TagTechnology's reconnect, which the framework (android-all, which this builds
	 * against) declares and the SDK hides.
	 */
	public final void reconnect() throws IOException
	{
		isoDep.reconnect();
	}
	// endregion
}
