package no.priteria.routeplanner.common.pilot.model

/**
 * Settings of the pilot push features; an app without the pilot gives none.
 */
class PilotConfig
