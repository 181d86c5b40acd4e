package no.priteria.routeplanner.common;

import no.priteria.routeplanner.common.pilot.model.PilotConfig;

/**
 * What the hosting app turns on in the route-planner module; the Application implements it.
 */
public interface ApplicationFeatures {
    /**
     * Read through CommonInfo, so the host must register its implementation there before the
     * module reads any.
     */
    boolean enablePilot();

    boolean showTicketLink();

    String ticketLink();

    String customLanguage();

    /**
     * Null when the app has no pilot.
     */
    PilotConfig getPilotConfig();

    boolean usePrivacyPolicy();

    boolean infoTab();

    boolean isAppBeingPhasedOut();

    boolean enableBusInMap();

    Class getMainActivity();

    boolean showGlobalNotifications();

    boolean checkValidTicketPurchase();

    boolean enableDepartureDetails();

    boolean enableAdvancedSearch();

    boolean enableFirebaseAnalytics();
}
