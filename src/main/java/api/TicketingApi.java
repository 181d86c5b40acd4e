/*
 * Declares the Retrofit endpoints for the ticketing sales server: ticket orders and QR tickets,
 * DESFire travel card content, card payments, mobile profiles, card registrations, Vipps, and
 * per-PTA reference data. Retrofit generates the implementation. A Single emits the converted
 * response body once or an error, a Completable only signals success or failure, and the request
 * is sent when the returned source is subscribed. Paths are relative, so they resolve against the
 * Retrofit base URL. Many calls pass the user's credentials on each call as the X-Fara-Username
 * and X-Fara-Pwd headers, and every call except the reference lookups from getPta on adds the
 * fixed X-Fara-Signature: true header.
 */
package api;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

import model.Ticket;
import model.RegistrationBody;
import model.TransportMean;
import model.Zone;
import model.OrderRequest;
import model.OrderResponse;
import model.Versions;
import model.InformationElement;
import model.ContactList;
import model.PrivacyPolicies;
import model.PtaInfo;
import model.QrTicketResponse;
import model.Stop;

import calendar.TicketGroup;

import no.ralmelin.android.network2.sales.model.travelcard.desfire.DesfireTravelCardRequest;
import no.ralmelin.android.network2.sales.model.travelcard.desfire.DesfireTravelCardResponse;

import capture.CardCaptureRequest;
import capture.RegisteredCardCaptureRequest;

import payment2.CardPaymentRequest;
import payment2.CardPaymentResponse;
import payment2.CardRegistrationRequest;
import payment2.CardRegistrationResponse;
import payment2.ConfirmCardRegistrationResponse;

import profile.MobileProfile;
import profile.CreateMobileProfileRequest;
import profile.RebindMobileProfileRequest;
import profile.ClaimMobileProfileRequest;
import profile.UpdateMobileProfileRequest;

import vipps.VippsRequest;
import vipps.VippsInitV2Request;
import vipps.VippsInitV2Response;
import vipps.VippsCaptureV2Request;

public interface TicketingApi
{

	//region Tickets --------------------------------------------------------------------------------

	@Headers( "X-Fara-Signature: true" ) @GET( "tickets" ) Single<List<OrderResponse>> fetchTickets(
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password );


	/**
	 * Posts a single-ticket order for the PTA named by ptaShortName; features is left off the URL
	 * when null, while a null path value makes Retrofit throw before any request is made.
	 */
	@Headers( "X-Fara-Signature: true" ) @POST( "ptas/{ptaShortName}/singleTicketOrders" ) Single<OrderResponse> createSingleTicketOrder(
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password,
			@Path( "ptaShortName" ) String ptaShortName, @Body OrderRequest orderRequest, @Query( "features" ) String features );

	/**
	 * Same shape as the single-ticket order but posted to periodicTicketOrders; both return one
	 * OrderResponse, the element type that fetchTickets lists.
	 */
	@Headers( "X-Fara-Signature: true" ) @POST( "ptas/{ptaShortName}/periodicTicketOrders" ) Single<OrderResponse> createPeriodicTicketOrder(
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password,
			@Path( "ptaShortName" ) String ptaShortName, @Body OrderRequest orderRequest, @Query( "features" ) String features );

	/**
	 * Each boxed query value is dropped from the URL when null, so a caller sets only the options
	 * it needs, e.g. widthAsPixelCount 300 and heightAsPixelCount 300 give
	 * ?widthAsPixelCount=300&heightAsPixelCount=300.
	 */
	@Headers( "X-Fara-Signature: true" ) @GET( "qrSingleTickets/{travelDocumentId}" ) Single<QrTicketResponse> getQrSingleTicket(
			@Path( "travelDocumentId" ) String travelDocumentId,
			@Query( "transfer" ) Boolean transfer,
			@Query( "doReturnVisualInspectionAnimation" ) Boolean doReturnVisualInspectionAnimation,
			@Query( "fileFormat" ) String fileFormat,
			@Query( "widthAsPixelCount" ) Integer widthAsPixelCount,
			@Query( "heightAsPixelCount" ) Integer heightAsPixelCount,
			@Query( "errorCorrectionLevel" ) String errorCorrectionLevel,
			@Query( "features" ) String features );

	// Same request as getQrSingleTicket, addressed by a complete ticket URL
	@Headers( "X-Fara-Signature: true" ) @GET Single<QrTicketResponse> getQrSingleTicketByUrl( @Url String ticketUrl,
																		@Query( "transfer" ) Boolean transfer,
																		@Query( "doReturnVisualInspectionAnimation" ) Boolean doReturnVisualInspectionAnimation,
																		@Query( "fileFormat" ) String fileFormat,
																		@Query( "widthAsPixelCount" ) Integer widthAsPixelCount,
																		@Query( "heightAsPixelCount" ) Integer heightAsPixelCount,
																		@Query( "errorCorrectionLevel" ) String errorCorrectionLevel,
																		@Query( "features" ) String features );
	//endregion

	//region DesFire --------------------------------------------------------------------------------
	@Headers( "X-Fara-Signature: true" ) @POST( "desfireTravelCardContent/" ) public Single<DesfireTravelCardResponse> createDesfireTravelCard(
			@Body DesfireTravelCardRequest request );
	//endregion

	//region Payment --------------------------------------------------------------------------------

	@Headers( "X-Fara-Signature: true" ) @POST( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/payments" ) public Single<CardPaymentResponse> createPayment(
			@Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) String mobileProfileId,
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password,
			@Body CardPaymentRequest paymentRequest );

	/**
	 * Carries no body; the PUT on an existing payment id is the whole request, and the caller gets
	 * only completion or failure through Completable.
	 */
	@Headers( "X-Fara-Signature: true" ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/payments/{paymentId}" )
	public Completable updatePayment( @Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) String mobileProfileId,
							   @Path( "paymentId" ) String paymentId, @Header( "X-Fara-Username" ) String username,
							   @Header( "X-Fara-Pwd" ) String password );

	/**
	 * Card captures by order (VippsPaymentFragment's ordinal-17 branch, which no payment type the
	 * app sells with reaches); the stand-in sales server does not serve them.
	 */
	@Headers( "X-Fara-Signature: true" ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/payments" )
	Completable capturePayment( @Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) Integer mobileProfileId,
							   @Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password,
							   @Body CardCaptureRequest request );

	/**
	 * Captures with a stored card under payments/registered; mobileProfileId is an Integer here
	 * and becomes the path segment through toString, so 42 gives
	 * .../mobileProfiles/42/payments/registered.
	 */
	@Headers( "X-Fara-Signature: true" ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/payments/registered" )
	Completable captureRegisteredCardPayment( @Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) Integer mobileProfileId,
							   @Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password,
							   @Body RegisteredCardCaptureRequest request );
	//endregion

	//region MobileProfile --------------------------------------------------------------------------

	@Headers( "X-Fara-Signature: true" ) @POST( "ptas/{ptaShortName}/mobileProfiles" ) public Completable createMobileProfile(
			@Path( "ptaShortName" ) String ptaShortName, @Body CreateMobileProfileRequest createMobileProfileRequest );

	/**
	 * Credentials come first in this parameter list, but Retrofit matches parameters by
	 * annotation, so their order does not change the request.
	 */
	@Headers( "X-Fara-Signature: true" ) @GET( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}" )
	Single<MobileProfile> getMobileProfile( @Header( "X-Fara-Username" ) String username,
										  @Header( "X-Fara-Pwd" ) String password,
										  @Path( "ptaShortName" ) String ptaShortName,
										  @Path( "mobileProfileId" ) String mobileProfileId );

	/**
	 * Claim and rebind PUT the same URL, so the Content-Type media type is what separates the two
	 * requests; claim returns the resulting MobileProfile while rebind only completes.
	 */
	@Headers( { "Content-Type: application/vnd.fara.mobile_profile.claim+json;ver=1", "X-Fara-Signature: true" } ) @PUT( "ptas/{ptaShortName}/mobileProfiles" ) Single<MobileProfile> claimMobileProfile(
			@Path( "ptaShortName" ) String ptaShortName, @Body ClaimMobileProfileRequest claimMobileProfileRequest );

	/**
	 * Shares its URL and method with claimMobileProfile; only this Content-Type and the body type
	 * tell them apart.
	 */
	@Headers( { "Content-Type: application/vnd.fara.mobile_profile.rebind+json;ver=1", "X-Fara-Signature: true" } ) @PUT( "ptas/{ptaShortName}/mobileProfiles" ) Completable rebindMobileProfile(
			@Path( "ptaShortName" ) String ptaShortName, @Body RebindMobileProfileRequest rebindMobileProfileRequest );

	@DELETE( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}" ) @Headers( { "X-Fara-Signature: true", "Content-Type: text/html" } )
	Completable deleteMobileProfile( @Header( "X-Fara-Username" ) String username,
							  @Header( "X-Fara-Pwd" ) String password,
							  @Path( "ptaShortName" ) String ptaShortName,
							  @Path( "mobileProfileId" ) String mobileProfileId );

	/**
	 * PUTs to the profile's own URL and returns the updated MobileProfile; the ids are Strings
	 * here, unlike the Integer ids of the capture and Vipps calls.
	 */
	@Headers( "X-Fara-Signature: true" ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}" ) Single<MobileProfile> updateMobileProfile(
			@Header( "X-Fara-Username" ) String username,
			@Header( "X-Fara-Pwd" ) String password,
			@Path( "ptaShortName" ) String ptaShortName,
			@Path( "mobileProfileId" ) String mobileProfileId,
			@Body UpdateMobileProfileRequest updateMobileProfileRequest );
	//endregion

	//region CardRegistration ----------------------------------------------------------------------
	@Headers( "X-Fara-Signature: true" ) @POST( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/cardRegistrations" ) Single<CardRegistrationResponse> createCardRegistration(
			@Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) String mobileProfileId,
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password,
			@Body CardRegistrationRequest cardRegistrationRequest );

	/**
	 * PUTs without a body to an existing registration addressed by registrationId and returns a
	 * ConfirmCardRegistrationResponse.
	 */
	@Headers( "X-Fara-Signature: true" ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/cardRegistrations/{registrationId}" ) Single<ConfirmCardRegistrationResponse> updateCardRegistration(
			@Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) String mobileProfileId,
			@Path( "registrationId" ) String registrationId,
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password );

	/**
	 * Card registrations have two delete routes, by id under cardRegistrations/id/ and by
	 * agreement name under cardRegistrations/name/; the extra segment keeps the two path shapes
	 * apart.
	 */
	@Headers( "X-Fara-Signature: true" ) @DELETE( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/cardRegistrations/id/{registrationId}" ) Completable deleteCardRegistrationById(
			@Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) String mobileProfileId,
			@Path( "registrationId" ) String registrationId,
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password );

	/**
	 * Retrofit percent-encodes agreementName as one path segment, so a space or a slash stays
	 * inside it, e.g. a b becomes a%20b.
	 */
	@Headers( "X-Fara-Signature: true" ) @DELETE( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/cardRegistrations/name/{agreementName}" ) Completable deleteCardRegistrationByName(
			@Path( "ptaShortName" ) String ptaShortName, @Path( "mobileProfileId" ) String mobileProfileId,
			@Path( "agreementName" ) String agreementName,
			@Header( "X-Fara-Username" ) String username, @Header( "X-Fara-Pwd" ) String password );
	//endregion

	//region Vipps ----------------------------------------------------------------------------------

	@Headers( { "X-Fara-Signature: true", "Content-Type: application/vnd.fara.ticketing.fs.sales.vipps.init+json;ver=1" } ) @POST( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/vipps" ) Completable initVippsV1(
			@Path( "ptaShortName" ) String ptaShortName,
			@Path( "mobileProfileId" ) Integer mobileProfileId,
			@Header( "X-Fara-Username" ) String x_Fara_Username,
			@Header( "X-Fara-Pwd" ) String x_Fara_Pwd,
			@Body VippsRequest vippsInitRequest );

	/**
	 * Posts to the same vipps URL as initVippsV1 but with the v2 media type, and, unlike v1, reads
	 * a VippsInitV2Response body.
	 */
	@Headers( { "X-Fara-Signature: true", "Content-Type: application/vnd.fara.ticketing.fs.sales.vipps.init.v2+json" } ) @POST( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/vipps" ) Single<VippsInitV2Response> initVipps(
			@Path( "ptaShortName" ) String ptaShortName,
			@Path( "mobileProfileId" ) Integer mobileProfileId,
			@Header( "X-Fara-Username" ) String x_Fara_Username,
			@Header( "X-Fara-Pwd" ) String x_Fara_Pwd,
			@Body VippsInitV2Request vippsInitRequest );

	/**
	 * Capture is a PUT on the same vipps URL that init POSTs to; the v1 capture media type goes
	 * with VippsRequest, the body class initVippsV1 also sends.
	 */
	@Headers( { "X-Fara-Signature: true", "Content-Type: application/vnd.fara.ticketing.fs.sales.vipps.capture+json;ver=1" } ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/vipps" ) Completable captureVipps(
			@Path( "ptaShortName" ) String ptaShortName,
			@Path( "mobileProfileId" ) Integer mobileProfileId,
			@Header( "X-Fara-Username" ) String x_Fara_Username,
			@Header( "X-Fara-Pwd" ) String x_Fara_Pwd,
			@Body VippsRequest vippsRequest );

	/**
	 * Keeps the URL and method of captureVipps and changes only the Content-Type and the body
	 * type.
	 */
	@Headers( { "X-Fara-Signature: true", "Content-Type: application/vnd.fara.ticketing.fs.sales.vipps.capture.v2+json" } ) @PUT( "ptas/{ptaShortName}/mobileProfiles/{mobileProfileId}/vipps" ) Completable captureVippsV2(
			@Path( "ptaShortName" ) String ptaShortName,
			@Path( "mobileProfileId" ) Integer mobileProfileId,
			@Header( "X-Fara-Username" ) String x_Fara_Username,
			@Header( "X-Fara-Pwd" ) String x_Fara_Pwd,
			@Body VippsCaptureV2Request vippsCaptureV2Request );


	//endregion

	//region General --------------------------------------------------------------------------------

	@Headers( "X-Fara-Signature: true" ) @GET( "ptas/{ptaShortName}/informationElements" ) Single<List<InformationElement>> getInformationElements( @Path( "ptaShortName" ) String ptaShortName );

	/**
	 * Fetches one information element by id from the collection that getInformationElements lists.
	 */
	@Headers( "X-Fara-Signature: true" ) @GET( "ptas/{ptaShortName}/informationElements/{id}" ) Single<InformationElement> getInformationElement( @Path( "ptaShortName" ) String ptaShortName, @Path( "id" ) String id );

	/**
	 * The PTA's contact channels (e-mail, phone, social media ids), for the information screen.
	 */
	@Headers( "X-Fara-Signature: true" ) @GET( "ptas/{ptaShortName}/contacts" ) Single<ContactList> getContacts( @Path( "ptaShortName" ) String ptaShortName );

	/**
	 * acceptLanguage is sent as the Accept-Language header and left out when null, so the server
	 * receives the caller's language tag, e.g. nb, or none at all.
	 */
	@Headers( "X-Fara-Signature: true" ) @GET( "ptas/{ptaShortName}/privacyPolicies" ) Single<PrivacyPolicies> getPrivacyPolicies( @Path( "ptaShortName" ) String ptaShortName, @Header( "Accept-Language" ) String acceptLanguage );

	/**
	 * The path ends in a slash and Retrofit keeps it, so the request goes to ptas/{ptaShortName}/
	 * rather than ptas/{ptaShortName}.
	 */
	@GET( "ptas/{ptaShortName}/" ) Single<PtaInfo> getPta( @Path( "ptaShortName" ) String ptaShortName );

	/**
	 * transportMean is an Integer code sent as a query value and omitted when null, in which case
	 * no filter is sent.
	 */
	@GET( "ptas/{ptaShortName}/stops" ) Single<List<Stop>> getStops( @Path( "ptaShortName" ) String ptaShortName, @Query( "transportMean" ) Integer transportMean );

	/**
	 * Takes no parameters, and its path sits directly under the base URL rather than under a PTA.
	 */
	@GET( "versions" ) Single<Versions> getVersions();

	@GET( "ptas/{ptaShortName}/zones" ) Single<List<Zone>> getZones( @Path( "ptaShortName" ) String ptaShortName );

	/**
	 * Because Retrofit drops null query values, calling this with fromZone and toZone null builds
	 * the same URL as getCalendarByPaymentMethod, e.g. productGroupId 3 and paymentMethod 1 give
	 * .../productGroups/3/calendar/?paymentMethod=1.
	 */
	@GET( "ptas/{ptaShortName}/productGroups/{productGroupId}/calendar/" ) Single<List<TicketGroup>> getCalendar( @Path( "ptaShortName" ) String ptaShortName, @Path( "productGroupId" ) Integer productGroupId, @Query( "paymentMethod" ) Integer paymentMethod, @Query( "productMedium" ) Integer productMedium, @Query( "fromZone" ) Integer fromZone, @Query( "toZone" ) Integer toZone );

	/**
	 * Same calendar path, without the zone filters.
	 */
	@GET( "ptas/{ptaShortName}/productGroups/{productGroupId}/calendar/" ) Single<List<TicketGroup>> getCalendarByPaymentMethod( @Path( "ptaShortName" ) String ptaShortName, @Path( "productGroupId" ) Integer productGroupId, @Query( "paymentMethod" ) Integer paymentMethod, @Query( "productMedium" ) Integer productMedium );

	@GET( "ptas/{ptaShortName}/transportMeans" ) Single<List<TransportMean>> getTransportMeans( @Path( "ptaShortName" ) String ptaShortName );

	/**
	 * Reuses the credential headers to identify the device: X-Fara-Username carries the device id
	 * and X-Fara-Pwd the GCM registration id, alongside the RegistrationBody.
	 */
	@Headers( "X-Fara-Signature: true" ) @POST( "ptas/{ptaShortName}/gcm" ) Completable registerGcm( @Path( "ptaShortName" ) String ptaShortName, @Header( "X-Fara-Username" ) String deviceId, @Header( "X-Fara-Pwd" ) String gcmRegistrationId, @Body RegistrationBody body );

	//endregion

}
