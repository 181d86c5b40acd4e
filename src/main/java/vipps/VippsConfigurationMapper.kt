package vipps

/** The mapper from the merchant configuration to the Vipps set-up (ActionCallback kind 3). */
class VippsConfigurationMapper
