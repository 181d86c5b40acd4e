/*
 * Holds the default push channels, deviation, info and survey in that order, built once through
 * the Kotlin standard library's listOf.
 */
package no.priteria.routeplanner.common.pilot;

import kotlin.collections.CollectionsKt;

import java.util.List;

import no.priteria.routeplanner.common.pilot.model.PushChannel;

public final class PushManagerKt {

	static final List<PushChannel> DEFAULT_CHANNELS = CollectionsKt.listOf(new PushChannel[]{PushChannel.Companion.getDEVIATION(), PushChannel.Companion.getINFO(), PushChannel.Companion.getSURVEY()});

}
