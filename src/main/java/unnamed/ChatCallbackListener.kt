package unnamed

import com.twilio.chat.CallbackListener

/**
 * A Twilio CallbackListener that hands the result to the given function.
 */
class ChatCallbackListener<T>(val onSuccess: (T) -> Unit) : CallbackListener<T>() {

    override fun onSuccess(result: T) {
        onSuccess.invoke(result)
    }
}
