/*
 * Blocking REST client for the app's server that implements ServerApiAction. Each request method
 * appends a fixed path to rootUrl, fills any {name} placeholders from a map, and wraps an optional
 * form or object body with optional headers in an HttpEntity. It then runs a single
 * restTemplate.exchange with GET, POST, PUT or DELETE and returns the deserialized body. The
 * constructor fixes the converter chain and a logging interceptor once, and setRootUrl must supply
 * the base address before the first request. restErrorHandler, which is null until set, decides
 * whether a caught client exception is rethrown or turned into a null result.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The three fields are shared by every request method and are plain fields with no locking. A
 * value changed through a setter applies to each later call on this instance, including calls
 * already queued on other threads.
 */
public final class ServerApiAction_
    implements ServerApiAction
{

    /**
     * Created once in the constructor and reused for every request. getRestTemplate returns this
     * same instance, so converters or interceptors added there apply to all methods below.
     */
    private RestTemplate restTemplate;
    /**
     * Prefix joined to each path with String.concat, so no separator is added. It starts as "",
     * which leaves paths such as "user/logout" relative until setRootUrl supplies a base that ends
     * in a slash. It must never be null, because concat is called on it.
     */
    private String rootUrl;
    /**
     * Null means caught client exceptions are rethrown to the caller. Once a handler is set, those
     * exceptions go to it and the method returns null instead.
     */
    private RestErrorHandler restErrorHandler;

    /**
     * Builds the template and fixes the converter chain and interceptor list before any request
     * can run.
     */
    public ServerApiAction_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Drops the template's default converters, so the list holds exactly the three added
        // below. RestTemplate tries converters in list order and uses the first that accepts the
        // Java type and media type, so this order decides which one reads or writes a body.
        restTemplate.getMessageConverters().clear();
        // Consulted first, both when writing request bodies and when reading responses.
        restTemplate.getMessageConverters().add(new CustomXmlHttpMessageConverter());
        // Writes the MultiValueMap bodies used by most POST and PUT methods. Spring's form
        // converter writes url-encoded form data when every value is a String and no multipart
        // Content-Type is set, and writes multipart otherwise.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        // Reads JSON responses into the response classes and into Gson's JsonObject for
        // deviceState.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // Installs a fresh mutable list so the add on the next line has a list it can append to.
        restTemplate.setInterceptors(new ArrayList());
        // Registered interceptors wrap every exchange this template performs, so each request
        // below passes through it.
        restTemplate.getInterceptors().add(new APILoggingInterceptor());
    }

    /**
     * Returns the live template rather than a copy, so any changes made through it affect every
     * request method.
     */
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Takes effect on the next request. Passing null makes that request throw NullPointerException
     * from concat, and that exception is not a NestedRuntimeException, so the catch blocks below
     * let it propagate.
     */
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * After this is set, a RestClientException caught in any request method is passed to the
     * handler and the method returns null. Passing null restores rethrowing.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * GET to user/logout with forced_closed as a query parameter. With rootUrl "base/" and
     * forced_closed 1, the template becomes "base/user/logout?forced_closed={forced_closed}" and
     * expands to "base/user/logout?forced_closed=1".
     */
    public DefaultJsonResponse doLogout(Integer forced_closed)
    {
        // Stays null. It is returned only after an error handler has consumed an exception, never
        // after a successful exchange.
        DefaultJsonResponse _result = null;
        try {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // The map key must match the placeholder name exactly. RestTemplate looks values up by
        // name, not by position, so the order of put calls does not matter.
        urlVariables.put("forced_closed", forced_closed);
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user/logout?forced_closed={forced_closed}");
        // A GET carries no body and, with null headers, only the headers RestTemplate and the
        // interceptor add themselves.
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        // The template's default error handling turns 4xx and 5xx statuses into
        // RestClientException subclasses. Conversion and I/O failures are also raised as
        // RestClientException, and all of them land in the catch below.
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class, urlVariables);
        // getBody can be null when the server answers with no content, so callers must accept null
        // on success as well as after a handled failure.
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            // Reads the field once, so the null check and the call below use the same handler even
            // if setRestErrorHandler runs concurrently.
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                // With no handler, the original exception propagates unchanged, so the caller sees
                // the RestClientException type and message.
                throw e;
            }
            // If the handler returns normally, execution falls through to return null. If the
            // handler itself throws, that exception reaches the caller instead.
            errorHandler.onRestClientExceptionThrown(e);
        }
        // Reached only after a handled failure, so the result is always null here.
        return  _result;
    }

    /**
     * GET with no placeholders, so it uses the exchange overload that takes no variable map. Any
     * brace in the path would need a map entry to expand.
     */
    public DefaultJsonResponse cancelSubscription()
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user/cancelSubscription");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET to event/chatChannel. createChatChannel POSTs to the same path, and only the HTTP method
     * tells the two apart.
     */
    public ChatChannelResponse fetchChat()
    {
        ChatChannelResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/chatChannel");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<ChatChannelResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, ChatChannelResponse.class);
        return (ChatChannelResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET with two query placeholders. For sid "S1" and identity "u7", the URL ends in
     * "event/chatChannel/user?sid=S1&identity=u7". The arguments come in the order sid, identity,
     * while the map is filled in the opposite order, which has no effect.
     */
    public ChannelMemberResponse getAvatarAndName(String sid, String identity)
    {
        ChannelMemberResponse _result = null;
        try {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("identity", identity);
        urlVariables.put("sid", sid);
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/chatChannel/user?sid={sid}&identity={identity}");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<ChannelMemberResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, ChannelMemberResponse.class, urlVariables);
        return (ChannelMemberResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Ends the current journey with a bodiless GET. The result is the generic response type, not
     * the journey type returned by startJourney.
     */
    public DefaultJsonResponse stopJourney()
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/journey/end");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Bodiless GET like stopJourney but to event/journey/cancel, so the server can tell an ended
     * journey from a cancelled one.
     */
    public DefaultJsonResponse cancelJourney()
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/journey/cancel");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET on the user_place collection. createPlace POSTs to the same path, while updatePlace and
     * deletePlace address single entries as user_place/{id}.
     */
    public JourneyDataResponseJson getAllPlaces()
    {
        JourneyDataResponseJson _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user_place");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<JourneyDataResponseJson> response = restTemplate.exchange(url, HttpMethod.GET, request, JourneyDataResponseJson.class);
        return (JourneyDataResponseJson)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Bodiless GET to event/meeting/cancel. It takes no meeting identifier, so the server must
     * work out which meeting to cancel.
     */
    public DefaultJsonResponse cancelMeeting()
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/meeting/cancel");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET on the user_emergency_contact_group collection, which createNewGroup, updateGroup and
     * deleteGroup also address.
     */
    public EmergencyGroupsResponseJson getAllGroups()
    {
        EmergencyGroupsResponseJson _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user_emergency_contact_group");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<EmergencyGroupsResponseJson> response = restTemplate.exchange(url, HttpMethod.GET, request, EmergencyGroupsResponseJson.class);
        return (EmergencyGroupsResponseJson)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET on the user_emergency_contact collection, which createContact, updateContact and
     * deleteEmergencyContact also address.
     */
    public EmergencyContactsResponseJson getAllContacts()
    {
        EmergencyContactsResponseJson _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user_emergency_contact");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<EmergencyContactsResponseJson> response = restTemplate.exchange(url, HttpMethod.GET, request, EmergencyContactsResponseJson.class);
        return (EmergencyContactsResponseJson)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Bodiless GET on the zones path, deserialized into DangerZonesResponseJson.
     */
    public DangerZonesResponseJson getDangerZones()
    {
        DangerZonesResponseJson _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("zones");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DangerZonesResponseJson> response = restTemplate.exchange(url, HttpMethod.GET, request, DangerZonesResponseJson.class);
        return (DangerZonesResponseJson)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET on user/app_settings, read into SettingsResponse. getAppSettingsForRegistration requests
     * the same path but reads the body into a different class.
     */
    public SettingsResponse getAppSettings()
    {
        SettingsResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user/app_settings");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<SettingsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, SettingsResponse.class);
        return (SettingsResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Same request as getAppSettings. Only the target class differs, so the same JSON is mapped
     * onto RegistrationSettingsResponse fields.
     */
    public RegistrationSettingsResponse getAppSettingsForRegistration()
    {
        RegistrationSettingsResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user/app_settings");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<RegistrationSettingsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, RegistrationSettingsResponse.class);
        return (RegistrationSettingsResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Bodiless GET to event/testAlert, with no parameters.
     */
    public DefaultJsonResponse testAlert()
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/testAlert");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Bodiless GET to event/closeAlert, with no parameters.
     */
    public DefaultJsonResponse closeAlert()
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/closeAlert");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Bodiless GET to user/ordersHistory, deserialized into OrdersHistoryJsonResponse.
     */
    public OrdersHistoryJsonResponse getOrdersHistory()
    {
        OrdersHistoryJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user/ordersHistory");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<OrdersHistoryJsonResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, OrdersHistoryJsonResponse.class);
        return (OrdersHistoryJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET under the unauthorized/ prefix with arc_id in the query. The int is boxed when put in
     * the map, so it can never be null. For example, 7 expands to
     * "unauthorized/app_settings?arc_id=7".
     */
    public RegistrationSettingsResponse getSettingsForRegistration(int arc_id)
    {
        RegistrationSettingsResponse _result = null;
        try {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("arc_id", arc_id);
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("unauthorized/app_settings?arc_id={arc_id}");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<RegistrationSettingsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, RegistrationSettingsResponse.class, urlVariables);
        return (RegistrationSettingsResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * GET on user/profile. updateUserProfile(MultiValueMap) PUTs to the same path.
     */
    public UserProfileResponse userProfile()
    {
        UserProfileResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user/profile");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<UserProfileResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, UserProfileResponse.class);
        return (UserProfileResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of a caller-built form map to unauthorized/reset_password. No Content-Type is set, so
     * the form converter chooses the encoding from the map's values.
     */
    public DefaultJsonResponse doForgotPassword(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        // setAccept replaces the Accept header with this single media type. The response is still
        // read by whichever converter accepts the response's actual Content-Type.
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/reset_password");
        // The caller's map is passed to the entity as it is, so it should not be changed while the
        // request is being written.
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's form map to event/location. The raw MultiValueMap type lets any key and
     * value types through, and values must be types the form converter can write.
     */
    public DefaultJsonResponse sendLocation(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/location");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to event/journey/start, returning JourneyJsonResponse rather than the generic response
     * used by stopJourney and cancelJourney.
     */
    public JourneyJsonResponse startJourney(MultiValueMap map)
    {
        JourneyJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/journey/start");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<JourneyJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, JourneyJsonResponse.class);
        return (JourneyJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to event/chatChannel with no caller data. fetchChat GETs the same path.
     */
    public DefaultJsonResponse createChatChannel()
    {
        DefaultJsonResponse _result = null;
        try {
        // An empty form map gives the POST a form body written by FormHttpMessageConverter instead
        // of no body at all. With no values, that body is an empty url-encoded form.
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("event/chatChannel");
        HttpEntity<?> request = new HttpEntity<Object>(parts, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Creates a place by POSTing the caller's form map to the user_place collection.
     */
    public DefaultJsonResponse createPlace(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user_place");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to event/meeting/create, returning MeetingJsonResponse. updateMeeting uses the sibling
     * update path and returns only the generic response.
     */
    public MeetingJsonResponse createMeeting(MultiValueMap map)
    {
        MeetingJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/meeting/create");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<MeetingJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, MeetingJsonResponse.class);
        return (MeetingJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to event/meeting/update. No meeting id is placed in the URL, so any identifier has to
     * be inside the caller's map.
     */
    public DefaultJsonResponse updateMeeting(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/meeting/update");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to the user_emergency_contact_group collection. The response type is
     * CreateGroupJsonResponse, unlike the generic response returned by updateGroup and
     * deleteGroup.
     */
    public CreateGroupJsonResponse createNewGroup(MultiValueMap body)
    {
        CreateGroupJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user_emergency_contact_group");
        HttpEntity<?> request = new HttpEntity<Object>(body, httpHeaders);
        ResponseEntity<CreateGroupJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, CreateGroupJsonResponse.class);
        return (CreateGroupJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST with an EmergencyContactsSendJson object as the body and access_token in the URL
     * template. The body goes to whichever converter in the constructor's order first accepts its
     * type. With null headers, the converter also sets the Content-Type.
     */
    public DefaultJsonResponse deleteContactFromGroup(EmergencyContactsSendJson xml, String access_token)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("emergencyContact&access_token={access_token}");
        HttpEntity<?> request = new HttpEntity<Object>(xml, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // The token is expanded into the {access_token} placeholder. The map is built after the
        // entity, which is fine because it is only needed by exchange.
        urlVariables.put("access_token", access_token);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Creates a contact by POSTing the caller's form map to the user_emergency_contact collection.
     */
    public DefaultJsonResponse createContact(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user_emergency_contact");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to file_upload/event/evidence. If any value in the map is not a String, the form
     * converter writes a multipart body with one part per entry.
     */
    public DefaultJsonResponse uploadVideoFile(MultiValueMap<String, Object> file)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("file_upload/event/evidence");
        HttpEntity<?> request = new HttpEntity<Object>(file, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to file_upload/user/avatar, returning AvatarResponse. Multipart is chosen by the same
     * value-type rule as in uploadVideoFile.
     */
    public AvatarResponse uploadNewAvatar(MultiValueMap<String, Object> avatar)
    {
        AvatarResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("file_upload/user/avatar");
        HttpEntity<?> request = new HttpEntity<Object>(avatar, httpHeaders);
        ResponseEntity<AvatarResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, AvatarResponse.class);
        return (AvatarResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST whose metadata travels in the URL template while the map is sent as the body. Eight
     * placeholders are filled from the arguments, and customerId feeds the customer_id query key.
     */
    public DefaultJsonResponse uploadDocument(String title, String description, String type, String customerId, String datetime, String lat, String lon, MultiValueMap<String, Object> file, String access_token)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("documentUpload&title={title}&description={description}&type={type}&customer_id={customerId}&datetime={datetime}&lat={lat}&lon={lon}&access_token={access_token}");
        HttpEntity<?> request = new HttpEntity<Object>(file, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // All eight placeholders in the template need an entry here, because a name missing from
        // the map makes template expansion fail before any request is sent.
        urlVariables.put("access_token", access_token);
        urlVariables.put("datetime", datetime);
        urlVariables.put("customerId", customerId);
        urlVariables.put("description", description);
        urlVariables.put("lon", lon);
        urlVariables.put("title", title);
        urlVariables.put("type", type);
        urlVariables.put("lat", lat);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST with an empty form body where every setting is carried in the URL template. The same
     * profile value fills all four bracketed keys, so profile "2" with shakeStrength "5" yields
     * "shakeStrength[2]=5".
     */
    public DefaultJsonResponse saveAlarmSettings(String userId, String profile, String shakeStrength, String alarmSecondShake, String vibrationInTracking, String vibrationInAlert, String access_token)
    {
        DefaultJsonResponse _result = null;
        try {
        // Empty form map, so the body is an empty url-encoded form and all data is in the URL.
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("saveMobileSetting&userid={userId}&shakeStrength[{profile}]={shakeStrength}&alarmSecondShake[{profile}]={alarmSecondShake}&vibrationInTracking[{profile}]={vibrationInTracking}&vibrationInAlert[{profile}]={vibrationInAlert}&access_token={access_token}");
        HttpEntity<?> request = new HttpEntity<Object>(parts, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("access_token", access_token);
        // Put once but substituted at every {profile} occurrence, because expansion replaces each
        // placeholder by name.
        urlVariables.put("profile", profile);
        urlVariables.put("shakeStrength", shakeStrength);
        urlVariables.put("alarmSecondShake", alarmSecondShake);
        urlVariables.put("userId", userId);
        urlVariables.put("vibrationInTracking", vibrationInTracking);
        urlVariables.put("vibrationInAlert", vibrationInAlert);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Same empty-body POST pattern as saveAlarmSettings but with the fall-detection keys. The
     * fallingSenstivity spelling is used the same way in the parameter, the placeholder and the
     * query key, so all three must stay in step if any is renamed.
     */
    public DefaultJsonResponse saveMandownSettings(String userId, String mandownSensitivity, String fallingSeconds, String fallingSenstivity, String access_token)
    {
        DefaultJsonResponse _result = null;
        try {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("saveMobileSetting&userid={userId}&mandownSensitivity={mandownSensitivity}&fallingSeconds={fallingSeconds}&fallingSenstivity={fallingSenstivity}&access_token={access_token}");
        HttpEntity<?> request = new HttpEntity<Object>(parts, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("access_token", access_token);
        urlVariables.put("mandownSensitivity", mandownSensitivity);
        urlVariables.put("fallingSenstivity", fallingSenstivity);
        urlVariables.put("userId", userId);
        urlVariables.put("fallingSeconds", fallingSeconds);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's form map to user_document. Unlike the other form POSTs, this one sets
     * Content-Type explicitly.
     */
    public DefaultJsonResponse sendReport(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        // A multipart Content-Type makes Spring's form converter write multipart even when every
        // value is a String. The converter then adds its own boundary parameter.
        httpHeaders.set("Content-Type", "multipart/form-data");
        String url = rootUrl.concat("user_document");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's form map to event/type, returning the generic response.
     */
    public DefaultJsonResponse sendEventApi(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/type");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST under the unauthorized/ prefix to user_register, returning RegistrationUserResponse.
     */
    public RegistrationUserResponse registerUser(MultiValueMap map)
    {
        RegistrationUserResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/user_register");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<RegistrationUserResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, RegistrationUserResponse.class);
        return (RegistrationUserResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's form map to unauthorized/email_taken, deserialized into
     * CheckEmailJsonResponse.
     */
    public CheckEmailJsonResponse checkEmail(MultiValueMap map)
    {
        CheckEmailJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/email_taken");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<CheckEmailJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, CheckEmailJsonResponse.class);
        return (CheckEmailJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to unauthorized/getCouponCode, deserialized into CheckCouponCodeJsonResponse.
     */
    public CheckCouponCodeJsonResponse checkActivationCode(MultiValueMap map)
    {
        CheckCouponCodeJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/getCouponCode");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<CheckCouponCodeJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, CheckCouponCodeJsonResponse.class);
        return (CheckCouponCodeJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to unauthorized/credentials_forgotten, which is distinct from the reset_password path
     * used by doForgotPassword.
     */
    public DefaultJsonResponse credentialsForgotten(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/credentials_forgotten");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * Overload that POSTs to the unauthorized per-user path and returns RegistrationUserResponse.
     * The other updateUserProfile overload PUTs to user/profile and returns the generic response.
     * For userId "42", the URL ends in "unauthorized/user/42/profile_update".
     */
    public RegistrationUserResponse updateUserProfile(String userId, MultiValueMap map)
    {
        RegistrationUserResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/user/{userId}/profile_update");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userId", userId);
        ResponseEntity<RegistrationUserResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, RegistrationUserResponse.class, urlVariables);
        return (RegistrationUserResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's form map to user/addReview.
     */
    public DefaultJsonResponse addReview(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user/addReview");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to the unauthorized per-user payment path with the user id expanded into the URL and
     * the payment fields in the form map. The result is read into PaymentResponse.
     */
    public PaymentResponse performPayment(String userId, MultiValueMap map)
    {
        PaymentResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/user/{userId}/userRegisterPaymentStripe");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userId", userId);
        ResponseEntity<PaymentResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, PaymentResponse.class, urlVariables);
        return (PaymentResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to unauthorized/mobileNumber/sendVerificationSms, returning CheckPhoneJsonResponse.
     * performSmsCodeValidation posts to the sibling verifyByCode path.
     */
    public CheckPhoneJsonResponse performSendVerificationSms(MultiValueMap map)
    {
        CheckPhoneJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/mobileNumber/sendVerificationSms");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<CheckPhoneJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, CheckPhoneJsonResponse.class);
        return (CheckPhoneJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to unauthorized/mobileNumber/verifyByCode with the caller's form map, returning the
     * generic response.
     */
    public DefaultJsonResponse performSmsCodeValidation(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/mobileNumber/verifyByCode");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to the unauthorized per-user path for adding invited users, with userId expanded into
     * the URL the same way as in performPayment.
     */
    public DefaultJsonResponse performAddMembers(String userId, MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("unauthorized/user/{userId}/userRegisterAddInviteUsers");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userId", userId);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's form map to user/password.
     */
    public DefaultJsonResponse setPassword(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user/password");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST to event/deviceState whose response is read as a raw Gson JsonObject instead of a typed
     * class. Callers read its fields by name and must handle a null result.
     */
    public JsonObject deviceState(MultiValueMap map)
    {
        JsonObject _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/deviceState");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<JsonObject> response = restTemplate.exchange(url, HttpMethod.POST, request, JsonObject.class);
        return (JsonObject)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * POST of the caller's map to event/checkin/create. Only the parameter name differs from the
     * other form POSTs.
     */
    public DefaultJsonResponse checkin(MultiValueMap multiValueMap)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("event/checkin/create");
        HttpEntity<?> request = new HttpEntity<Object>(multiValueMap, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * PUT to user_place/{id}. The map comes first and the id second, which is the reverse of the
     * userId-first methods above. The id is expanded by name, so "9" yields "user_place/9".
     */
    public DefaultJsonResponse updatePlace(MultiValueMap map, String id)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user_place/{id}");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.PUT, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * PUT to user_emergency_contact_group/{groupId} with the caller's form map, using the same
     * argument order as updatePlace.
     */
    public DefaultJsonResponse updateGroup(MultiValueMap body, String groupId)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user_emergency_contact_group/{groupId}");
        HttpEntity<?> request = new HttpEntity<Object>(body, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("groupId", groupId);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.PUT, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * PUT to user_emergency_contact/{contactId}. The contact fields travel in the form map and the
     * id in the path.
     */
    public DefaultJsonResponse updateContact(MultiValueMap map, String contactId)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user_emergency_contact/{contactId}");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("contactId", contactId);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.PUT, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * PUT of the caller's form map to user/mobile, with no path variables.
     */
    public DefaultJsonResponse updateMobile(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user/mobile");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.PUT, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * PUT to user/profile, the same path userProfile reads with GET. Overloading resolves on
     * parameter count, so passing a userId selects the other, unauthorized POST variant.
     */
    public DefaultJsonResponse updateUserProfile(MultiValueMap map)
    {
        DefaultJsonResponse _result = null;
        try {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        String url = rootUrl.concat("user/profile");
        HttpEntity<?> request = new HttpEntity<Object>(map, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.PUT, request, DefaultJsonResponse.class);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * DELETE on user_place/{id} with no body and no extra headers. A null id is still put in the
     * map, and what it expands to is left to the template handler.
     */
    public DefaultJsonResponse deletePlace(String id)
    {
        DefaultJsonResponse _result = null;
        try {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user_place/{id}");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.DELETE, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * DELETE on user_emergency_contact_group/{groupId}, mirroring deletePlace for groups.
     */
    public DefaultJsonResponse deleteGroup(String groupId)
    {
        DefaultJsonResponse _result = null;
        try {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("groupId", groupId);
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user_emergency_contact_group/{groupId}");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.DELETE, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }

    /**
     * DELETE on user_emergency_contact/{contactId}. As in every method here, a handled failure
     * returns null, so callers cannot tell it apart from a success with an empty body.
     */
    public DefaultJsonResponse deleteEmergencyContact(String contactId)
    {
        DefaultJsonResponse _result = null;
        try {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("contactId", contactId);
        HttpHeaders httpHeaders = null;
        String url = rootUrl.concat("user_emergency_contact/{contactId}");
        HttpEntity<?> request = new HttpEntity<Object>((Object)null, httpHeaders);
        ResponseEntity<DefaultJsonResponse> response = restTemplate.exchange(url, HttpMethod.DELETE, request, DefaultJsonResponse.class, urlVariables);
        return (DefaultJsonResponse)response.getBody();
        } catch (NestedRuntimeException e) {
            RestErrorHandler errorHandler = restErrorHandler;
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return  _result;
    }
}
