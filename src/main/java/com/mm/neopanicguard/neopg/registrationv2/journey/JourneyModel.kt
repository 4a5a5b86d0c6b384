/*
 * Holds the chosen journey start point, end point and notes in process-wide memory. Setting either
 * point sends a destination-entered analytics event tagged as start or end.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import com.mm.neopanicguard.neopg.objects.Place
import com.mm.neopanicguard.neopg.util.SA
import com.segment.analytics.Properties

object JourneyModel {

    var startPoint: Place? = null
        set(value) {
            // The event is sent on every assignment, including null or a repeated value, before
            // the value is stored.
            SA.track(
                SA.Event.event_destination_entered,
                Properties().putValue(
                    SA.Property.destination_type.value,
                    SA.Property.destination_start.value
                )
            )
            field = value
        }
    var endPoint: Place? = null
        set(value) {
            SA.track(
                SA.Event.event_destination_entered,
                Properties().putValue(
                    SA.Property.destination_type.value,
                    SA.Property.destination_end.value
                )
            )
            field = value
        }
    var notes: String? = null

}
