/*
 * Holds ghost mode state shared between screens: an in-memory enabled flag limited by the session
 * settings, and a hint preference that is read from and written directly to Storage.
 */
package com.mm.neopanicguard.neopg.registrationv2.ghostmode

import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.cache.Session

object GhostModePresenter {

    var enabled: Boolean = false
        set(value) {
            val session = Session.getInstance()
            // Any assignment, true or false, ends up false when the session settings do not allow
            // ghost mode.
            if (session.settingsData.ghostModeEnabled) {
                field = value
            } else {
                field = false
            }
        }

    var doNotShowHintAgain: Boolean
        get() {
            return Storage.getInstance(Session.context).ghostModeHintDoNotShowAgain
        }
        set(value) {
            // Each write is saved at once, and the getter reads Storage again on every access
            // instead of caching.
            Storage.getInstance(Session.context).setGhostModeHintDoNotShowAgain(value).save()
        }

}
