package unnamed

import com.mm.neopanicguard.neopg.cache.Session
import com.twilio.chat.ErrorInfo
import com.twilio.chat.StatusListener

/**
 * A Twilio StatusListener that shows one toast on success and another on failure.
 */
class ToastStatusListener(private val successMsg: String, private val failMsg: String) : StatusListener() {

    override fun onSuccess() {
        Session.unwrappedContext.showToast(successMsg)
    }

    override fun onError(errorInfo: ErrorInfo?) {
        Session.unwrappedContext.showToast(failMsg)
    }
}
