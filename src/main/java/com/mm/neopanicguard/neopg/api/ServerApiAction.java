/*
 * Declares the calls a REST client for the server must offer. These are a replaceable root URL,
 * access to the underlying RestTemplate, and one method per operation, each returning a parsed
 * response type. Most operations send their inputs as a MultiValueMap of name-value pairs; some
 * also take ids as separate String arguments, and several take no arguments at all. Extending
 * RestClientErrorHandling adds setRestErrorHandler to this contract, so a handler for REST
 * failures can be installed on any implementation.
 */
package com.mm.neopanicguard.neopg.api;

import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.objects.AvatarResponse;
import com.mm.neopanicguard.neopg.objects.ChannelMemberResponse;
import com.mm.neopanicguard.neopg.objects.ChatChannelResponse;
import com.mm.neopanicguard.neopg.objects.CheckCouponCodeJsonResponse;
import com.mm.neopanicguard.neopg.objects.CheckEmailJsonResponse;
import com.mm.neopanicguard.neopg.objects.CheckPhoneJsonResponse;
import com.mm.neopanicguard.neopg.objects.CreateGroupJsonResponse;
import com.mm.neopanicguard.neopg.objects.DangerZonesResponseJson;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsResponseJson;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.EmergencyGroupsResponseJson;
import com.mm.neopanicguard.neopg.objects.JourneyDataResponseJson;
import com.mm.neopanicguard.neopg.objects.JourneyJsonResponse;
import com.mm.neopanicguard.neopg.objects.MeetingJsonResponse;
import com.mm.neopanicguard.neopg.objects.OrdersHistoryJsonResponse;
import com.mm.neopanicguard.neopg.objects.PaymentResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserResponse;
import com.mm.neopanicguard.neopg.objects.registration.UserProfileResponse;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public interface ServerApiAction extends RestClientErrorHandling {

    /**
     * Together with getRootUrl, this lets the root URL be read and replaced at runtime, not fixed
     * when the client is built.
     */
    void setRootUrl(String rootUrl);

    String getRootUrl();

    /**
     * Exposes the RestTemplate so callers can change its message converters, interceptors or error
     * handler after construction.
     */
    RestTemplate getRestTemplate();

    SettingsResponse getAppSettings();

    DefaultJsonResponse performSmsCodeValidation(MultiValueMap params);

    CheckPhoneJsonResponse performSendVerificationSms(MultiValueMap params);

    DefaultJsonResponse doForgotPassword(MultiValueMap params);

    DefaultJsonResponse credentialsForgotten(MultiValueMap params);

    /**
     * Takes a boxed Integer, so null can be passed here, unlike the primitive int of
     * getSettingsForRegistration.
     */
    DefaultJsonResponse doLogout(Integer userId);

    RegistrationSettingsResponse getSettingsForRegistration(int privacyPolicyId);

    RegistrationUserResponse registerUser(MultiValueMap params);

    CheckEmailJsonResponse checkEmail(MultiValueMap params);

    CheckCouponCodeJsonResponse checkActivationCode(MultiValueMap params);

    /**
     * Like stopJourney, cancelJourney and closeAlert, this takes no arguments, so nothing in the
     * call itself names the user or record it applies to.
     */
    DefaultJsonResponse cancelSubscription();

    DefaultJsonResponse stopJourney();

    JourneyJsonResponse startJourney(MultiValueMap params);

    DefaultJsonResponse cancelJourney();

    EmergencyContactsResponseJson getAllContacts();

    RegistrationSettingsResponse getAppSettingsForRegistration();

    CreateGroupJsonResponse createNewGroup(MultiValueMap params);

    EmergencyGroupsResponseJson getAllGroups();

    DefaultJsonResponse setPassword(MultiValueMap test);

    DefaultJsonResponse createContact(MultiValueMap params);

    DefaultJsonResponse updateContact(MultiValueMap params, String contactId);

    DefaultJsonResponse deleteEmergencyContact(String contactId);

    DefaultJsonResponse updateGroup(MultiValueMap test, String groupId);

    DefaultJsonResponse deleteGroup(String groupId);

    /**
     * Unlike the map-based calls, the payload here is a typed EmergencyContactsSendJson object, so
     * a converter able to serialise that class must be present.
     */
    DefaultJsonResponse deleteContactFromGroup(EmergencyContactsSendJson test, String contactId);

    DefaultJsonResponse performAddMembers(String contactId, MultiValueMap test);

    DangerZonesResponseJson getDangerZones();

    /**
     * Declared with MultiValueMap<String, Object>, so values may be any object. The raw
     * MultiValueMap used by most other methods gives no compile-time typing at all.
     */
    DefaultJsonResponse uploadVideoFile(MultiValueMap<String, Object> test);

    DefaultJsonResponse sendLocation(MultiValueMap test);

    JourneyDataResponseJson getAllPlaces();

    DefaultJsonResponse deletePlace(String id);

    DefaultJsonResponse createPlace(MultiValueMap test);

    /**
     * Returns a bare Gson JsonObject, not a response class, so callers read its fields by name.
     */
    JsonObject deviceState(MultiValueMap test);

    AvatarResponse uploadNewAvatar(MultiValueMap<String, Object> test);

    /**
     * Two overloads share this name. This one takes an extra type string and returns
     * RegistrationUserResponse, while the next returns DefaultJsonResponse. The compiler picks
     * between them by argument count.
     */
    RegistrationUserResponse updateUserProfile(String type, MultiValueMap test);

    DefaultJsonResponse updateUserProfile(MultiValueMap test);


    DefaultJsonResponse createChatChannel();

    DefaultJsonResponse sendEventApi(MultiValueMap test);

    ChannelMemberResponse getAvatarAndName(String userId, String groupId);

    ChatChannelResponse fetchChat();

    DefaultJsonResponse closeAlert();

    DefaultJsonResponse testAlert();

    DefaultJsonResponse updateMobile(MultiValueMap test);

    PaymentResponse performPayment(String orderId, MultiValueMap test);

    UserProfileResponse userProfile();

    DefaultJsonResponse addReview(MultiValueMap test);

    OrdersHistoryJsonResponse getOrdersHistory();

    /**
     * Every setting is passed as a String, including timers and flags, so callers must format
     * them. All seven parameters share one type, so swapping two still compiles; argument order
     * must match exactly.
     */
    DefaultJsonResponse saveAlarmSettings(String pin,
                                          String depTimer,
                                          String callTimer,
                                          String alarm,
                                          String isCall,
                                          String isMeeting,
                                          String isNotBackMeeting);

    /**
     * Follows the same all-String convention as saveAlarmSettings, with five positional values
     * that the compiler cannot tell apart.
     */
    DefaultJsonResponse saveMandownSettings(String online,
                                            String offline,
                                            String isUsingMandown,
                                            String mandownMessage,
                                            String androidId);

    DefaultJsonResponse sendReport(MultiValueMap test);

    MeetingJsonResponse createMeeting(MultiValueMap test);

    DefaultJsonResponse cancelMeeting();

    DefaultJsonResponse updateMeeting(MultiValueMap test);

    /**
     * Eight String arguments surround one typed map. The compiler cannot catch a misplaced
     * documentId, mime_type, title, type, user_id, device_id, data or size.
     */
    DefaultJsonResponse uploadDocument(String documentId, String mime_type,
                                       String title, String type,
                                       String user_id, String device_id, String data,
                                       MultiValueMap<String, Object> params, String size);

    DefaultJsonResponse updatePlace(MultiValueMap test, String placeId);

    DefaultJsonResponse checkin(MultiValueMap test);
}
