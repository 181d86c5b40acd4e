package no.priteria.routeplanner.common.pilot;

import c8.h_2;

import java.util.List;

import no.priteria.routeplanner.common.pilot.model.PushChannel;

public final class PushManagerKt {

	/**
	 * Channels used by default: deviation, info and survey.
	 */
	static final List<PushChannel> DEFAULT_CHANNELS = h_2.g(new PushChannel[]{PushChannel.Companion.getDEVIATION(), PushChannel.Companion.getINFO(), PushChannel.Companion.getSURVEY()});

}
