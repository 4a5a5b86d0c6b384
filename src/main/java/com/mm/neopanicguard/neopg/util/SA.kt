/*
 * Keeps app-wide analytics helpers in one singleton. track sends an Event name with optional
 * Properties to the Segment Analytics client, and screen sends a Screen name. Both do this only
 * when their opening condition passes. Inside that block, track carries state from one call to the
 * next: the journey id, meeting id and alert type seen on a start or create event are kept in the
 * three mutable fields. They are then copied into the properties of the matching later events. The
 * enums supply every event name, screen name and property key, so callers pass constants instead
 * of raw strings.
 */
package com.mm.neopanicguard.neopg.util

import android.util.Log
import com.mm.neopanicguard.neopg.cache.Session
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits

object SA {

    /**
     * Meeting id taken from the last event_meeting_created that carried one, stored as a string.
     * Nothing in this object clears it, so each later cancel or time-added event gets this id
     * until another meeting is created.
     */
    var meetingId: String? = null
    /**
     * Journey id taken from the last event_journey_started that carried one. It is reused on every
     * event_journey_stopped until a new journey starts, because nothing here resets it.
     */
    var journeyId: String? = null
    /**
     * Alert type taken from the last event_alert_started, read through the
     * IdentifyField.alert_type key rather than a Property key.
     */
    var alertType: String? = null

    /**
     * Each of the three id checks looks at the event and then either captures an id from
     * properties or writes the saved id back into them. The possibly changed map is then logged
     * and passed to Analytics. If properties is null, nothing is captured, nothing is attached,
     * and null is sent as the properties.
     */
    fun track(event: Event, properties: Properties? = null) {
        if ("".isNotEmpty()) {

            // Remember the journey id when a journey starts and attach it to the stop event
            if (event == Event.event_journey_started) {
                if (properties != null) {
                    // Properties is a map, so the lookup returns Any?. The "$id" template below
                    // stores its string form, so an Int 42 is kept as "42".
                    val id = properties[Property.journey_id.value]
                    if (id != null) {
                        journeyId = "$id"
                    }
                }
            } else if (event == Event.event_journey_stopped && journeyId != null) {
                // put overwrites any journey_id the caller already set. Because of the safe call,
                // nothing is attached when the caller passed no properties.
                properties?.put(Property.journey_id.value, journeyId)
            }

            // Remember the meeting id when a meeting is created and attach it to later meeting events
            if (event == Event.event_meeting_created) {
                if (properties != null) {
                    val id = properties[Property.meeting_id.value]
                    if (id != null) {
                        meetingId = "$id"
                    }
                }
            } else if ((event == Event.event_meeting_cancelled || event == Event.event_meeting_time_added) && meetingId != null) {
                // Both meeting events share the one stored id, so cancelling after a second
                // meeting is created reports the second meeting's id.
                properties?.put(Property.meeting_id.value, meetingId)
            }

            // Remember the alert type when an alert starts and attach it to later alert events
            if (event == Event.event_alert_started) {
                if (properties != null) {
                    val id = properties[IdentifyField.alert_type.value]
                    if (id != null) {
                        alertType = "$id"
                    }
                }
            } else if ((event == Event.event_alert_cancelled || event == Event.event_passcode_entered) && alertType != null) {
                properties?.put(IdentifyField.alert_type.value, alertType)
            }

            Log.d("SA", "event: $event - properties: $properties")
            // Session.context is the Android context handed to Segment's Analytics.with, which
            // returns the client the event goes to.
            Analytics.with(Session.context).track(event.value, properties)
        }
    }

    /**
     * Sends only the screen's display string, with no properties.
     */
    fun screen(screen: Screen) {
        if ("".isNotEmpty()) {
            Analytics.with(Session.context).screen(screen.value)
            Log.d("SA", "screen: $screen")
        }
    }

    fun identify(traits: Traits? = null) {}

    /**
     * The constant name is for code and the value is the name sent to analytics. Some differ:
     * event_button_step_completed sends "Step Completed" and event_journey_destination_saved sends
     * "Destination Saved", so search by value when matching dashboard names.
     */
    enum class Event(val value: String) {
        event_alert_started("Alert Started"),
        event_alert_cancelled("Alert Cancelled"),
        event_passcode_entered("Passcode Entered"),
        event_button_paired("Button Paired"),
        event_button_step_completed("Step Completed"),
        event_item_reported("Item Reported"),
        event_report_submitted("Report Submitted"),
        event_onboarding_skipped("Onboarding Skipped"),
        event_journey_stopped("Journey Stopped"),
        event_journey_started("Journey Started"),
        event_journey_confirmed("Journey Confirmed"),
        event_destination_entered("Destination Entered"),
        event_journey_destination_saved("Destination Saved"),
        event_journey_set("Journey Set"),
        event_meeting_created("Meeting Created"),
        event_meeting_time_added("Time Added"),
        event_meeting_cancelled("Meeting Cancelled"),
        event_contact_added("Contact Added"),
        event_group_added("Group Added")
    }

    /**
     * Keys for entries in a Properties map. name_ maps to the key "name".
     */
    enum class Property(val value: String) {
        destination_start("start"),
        destination_end("end"),
        alert_shake("shake"),
        alert_press("press"),
        alert_completed("completed"),
        confirmed("confirmed"),
        journey_id("journey_id"),
        destination_type("destination_type"),
        man_down("man_down"),
        notes("notes"),
        duration("duration"),
        meeting_id("meeting_id"),
        additional_time("additional_time"),
        group_ids("group_ids"),
        group_id("group_id"),
        name_("name"),
        item_count("item_count"),
        item_index("item_index"),
        event_report_submitted("Report Submitted"),
        report_name("report_name"),
        photo("photo"),
        text("text"),
        anonymous("anonymous"),
        step("step"),
        step_name("step_name")
    }

    /**
     * Display names passed to screen(), one per screen the app reports.
     */
    enum class Screen(val value: String) {
        notifications("Notifications"),
        locationPreferences("Location Preferences"),
        notificationPreferences("Notification Preferences"),
        passwordReset("Password Reset"),
        passwordResetSent("Password Reset Sent"),
        invalidLogin("Invalid Login"),
        cameraPreferences("Camera Preferences"),
        microphonePreferences("Microphone Preferences"),
        bluetoothPreferences("Bluetooth Preferences"),
        onboarding("Onboarding"),
        home("Home"),
        alertRaised("Alert Raised"),
        passcode("Passcode"),
        buttonPairing("Button Pairing"),
        journeyDescription("Journey Description"),
        journeyHome("Journey Home"),
        addressSearch("Address Search"),
        journeyConfirmation("Journey Confirmation"),
        journeyDuration("Journey Duration"),
        activeJourney("Active Journey"),
        stopJourney("Stop Journey"),
        meetingDescription("Meeting Description"),
        meetingDetails("Meeting Details"),
        meetingNotes("Meeting Notes"),
        meetingTimer("Meeting Timer"),
        report("Report"),
        reportSubmission("Report Submission"),
        settings("Settings"),
        contactAdd("Contact Add"),
        contacts("Contacts"),
        profile("Profile"),
        appSettings("App Settings"),
        alertProfile("Alert Profile"),
        number("Number"),
        manDown("Man Down")
    }

    /**
     * Trait keys for user identification. alert_type is also used by track as an event property
     * key.
     */
    enum class IdentifyField(val value: String) {
        user_id("user_id"),
        username("username"),
        email("email"),
        createdAt("createdAt"),
        location_allowed("location_allowed"),
        notifications_allowed("notifications_allowed"),
        camera_allowed("camera_allowed"),
        microphone_allowed("microphone_allowed"),
        bluetooth_allowed("bluetooth_allowed"),
        contact_count("contact_count"),
        group_count("group_count"),
        first_name("first_name"),
        last_name("last_name"),
        phone("phone"),
        gender("gender"),
        birthday("birthday"),
        tracking_level("tracking_level"),
        distance_units("distance_units"),
        alert_type("alert_type"),
        light_and_sound("light_and_sound"),
        hold_length("hold_length"),
        shake_strength("shake_strength"),
        shake_length("shake_length"),
        vibrate_alert("vibrate_alert"),
        vibrate_tracking("vibrate_tracking"),
        video_recording("video_recording"),
        video_length("video_length"),
        video_count("video_count"),
        front_facing_camera("front_facing_camera"),
        impact_detection("impact_detection"),
        non_movement("non_movement"),
        sensitivity("sensitivity"),
        non_movement_minutes("non_movement_minutes"),
        free_fall("free_fall"),
        free_fall_distance("free_fall_distance")
    }
}
