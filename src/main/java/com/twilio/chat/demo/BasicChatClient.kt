/*
 * Logs a user into one Twilio chat channel and relays that channel's events to the app. login
 * stores a listener and a handler, then getAccessToken asks the app server for a token and channel
 * sid on a background coroutine. The first good response builds a ChatClient, and later ones hand
 * the new token to the existing client. onSuccess stores the client, fetches the channel and joins
 * it if needed, and fills avatarsMap and namesMap for each member before posting login finished.
 * Token-expiry callbacks loop back into getAccessToken; some message and member events are
 * forwarded to channelListener, and new messages from others can also raise a notification and a
 * sound.
 */
package com.twilio.chat.demo

import android.content.Context
import android.media.RingtoneManager
import android.os.Handler
import android.util.Log

import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.objects.ChannelMemberResponse
import com.mm.neopanicguard.neopg.objects.ChatChannelResponse
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChannelListener
import com.twilio.chat.ChatClient
import com.twilio.chat.ChatClientListener
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Member
import com.twilio.chat.Message
import com.twilio.chat.StatusListener
import com.twilio.chat.User
import com.twilio.chat.internal.HandlerUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoLogger

import unnamed.ToastStatusListener

/**
 * One object serves three roles: the result callback passed to ChatClient.create, the client-wide
 * listener, and the listener added to the fetched channel.
 */
class BasicChatClient(private val context: Context) : CallbackListener<ChatClient>(), ChatClientListener,
    ChannelListener, AnkoLogger {

    private var fcmToken: String? = null
    private var urlString: String? = null
    private var username: String? = null
    private var pinCerts = true

    private var realm: String? = null
    private var accessToken: String? = null
    /**
     * Receives the login outcome; it is replaced on each login that actually starts a token fetch.
     */
    private var loginListener: LoginListener? = null
    var generalChannel: Channel? = null
    var chatClient: ChatClient? = null
        private set

    /**
     * Set only in login; each notify method dereferences it with !!, so login must have run before
     * any of them is called.
     */
    private var loginListenerHandler: Handler? = null

    var channelListener: ChannelListener? = null

    /**
     * Keyed by member identity and filled by getAvatarAndName; nothing here removes entries, so
     * they persist across logins.
     */
    var avatarsMap: MutableMap<String, String> = mutableMapOf()
    var namesMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Comes from the same server response as the token; onSuccess treats a null value as a failed
     * login.
     */
    var channelSid: String? = null
    interface LoginListener {
        fun onLoginStarted()
        fun onLoginFinished()
        fun onLoginError(errorMessage: String)
        fun onLogoutFinished()
    }

    /**
     * Posting through the handler moves the listener callback off the coroutine or SDK thread that
     * triggers it.
     */
    private fun notifyLoginStarted() {
        loginListenerHandler!!.post { loginListener?.onLoginStarted() }
    }

    internal fun notifyLoginFinished() {
        loginListenerHandler!!.post { loginListener?.onLoginFinished() }
    }

    private fun notifyLoginError(errorMessage: String) {
        loginListenerHandler!!.post { loginListener?.onLoginError(  errorMessage) }
    }

    private fun notifyLogoutFinished() {
        loginListenerHandler!!.post { loginListener?.onLogoutFinished() }
    }

    /**
     * The token is only stored here; setupFcmToken is called only when a client already exists.
     */
    fun setFCMToken(fcmToken: String) {
        if (Log.isLoggable(loggerTag, Log.WARN)) {
            Log.w(loggerTag, "setFCMToken")
        }
        this.fcmToken = fcmToken
        if (chatClient != null) {
            setupFcmToken()
        }
    }

    private fun setupFcmToken() {
    }

    fun unregisterFcmToken() {
    }

    fun login(createChannel: Boolean, listener: LoginListener) {
        ChatClient.setLogLevel(Log.DEBUG)
        // An existing client short-circuits login: this listener is called at once on the caller's
        // thread and is not stored.
        if (chatClient != null) {
            listener.onLoginFinished()
            return
        }

        username = username
        pinCerts = pinCerts

        realm = realm

        // We will hear the results through this listener
        loginListenerHandler = HandlerUtil.setupListenerHandler()
        loginListener = listener
        // The createChannel flag is used only for this first fetch; later token refreshes rely on
        // the default.
        getAccessToken(createChannel)
    }

    private fun createClient() {
        val props = ChatClient.Properties.Builder()
                .createProperties()
        // accessToken was set just before this call in getAccessToken, and passing this routes the
        // result to onSuccess or onError.
        ChatClient.create(context.applicationContext, accessToken!!, props, this)
    }

    /**
     * Throws if no client exists; clearing the field lets the next login create a new client.
     */
    fun shutdown() {
        chatClient!!.shutdown()
        chatClient = null
        notifyLogoutFinished()
    }

    /**
     * Stores the client before anything else so that later token refreshes call updateToken
     * instead of creating a second client. The channel is fetched only when a sid came back with
     * the token. Login finished is reported from here after members are looked up; with no sid an
     * error is reported.
     */
    override fun onSuccess(client: ChatClient) {
        if (Log.isLoggable(loggerTag, Log.DEBUG)) {
            Log.d(loggerTag, "Received completely initialized ChatClient")
        }
        chatClient = client

        // With no sid the new client is shut down, and onError then clears chatClient, so the
        // lookup below is skipped.
        if (channelSid == null) {
            client.shutdown()
            onError(ErrorInfo(0, "No chat channel"))
        }
        channelSid?.let { sid ->
            client.channels?.let {
                it.getChannel(sid, object : CallbackListener<Channel>() {
                    override fun onSuccess(channel: Channel) {
                        generalChannel = channel
                        generalChannel?.addListener(this@BasicChatClient)
                        // join if user is not in this channel
                        generalChannel?.let { ch ->
                            if (ch.status != Channel.ChannelStatus.JOINED) {
                                // Members are loaded only after the join succeeds; if the join
                                // fails, no login outcome is posted.
                                ch.join(object : StatusListener() {
                                    override fun onSuccess() {
                                        // getAvatarAndName returns the server response directly,
                                        // so the loop runs in a coroutine. With three members,
                                        // three requests run one after another, and only then is
                                        // login finished posted.
                                        GlobalScope.launch {
                                            val members = ch.members
                                            for (chMember in members.membersList) {
                                                getAvatarAndName(
                                                    generalChannel!!.sid,
                                                    chMember.identity
                                                )
                                            }
                                            notifyLoginFinished()
                                        }

                                    }
                                })
                            } else {
                                GlobalScope.launch {
                                    for (chMember in ch.members.membersList) {
                                        getAvatarAndName(ch.sid, chMember.identity)
                                    }
                                    notifyLoginFinished()
                                }
                            }

                        }
                    }
                })
            }
        }
    }

    /**
     * Clearing the client here means the next successful token fetch creates a new client instead
     * of updating one. This also happens when a refresh fails.
     */
    override fun onError(errorInfo: ErrorInfo?) {
        chatClient = null
        notifyLoginError(errorInfo.toString())
    }

    /**
     * Uses the default createChannel = true, so each refresh also calls createChatChannel and
     * waits one second before fetching.
     */
    override fun onTokenAboutToExpire() {
        // Access token is about to expire, get a new one asynchronously and update the client
        chatClient?.let {
            getAccessToken()
        }

    }

    /**
     * The token is cleared first, so it stays null until the new fetch succeeds.
     */
    override fun onTokenExpired() {
        // Access token is expired, get a new one asynchronously, NULL it out and update the client
        accessToken = null
        chatClient?.let {
            getAccessToken()
        }
    }

    // Fetches a member's avatar and full name from the server
    fun getAvatarAndName(sid: String, identity: String) {
        // Any exception is logged and swallowed, leaving both maps unchanged for this identity.
        try {
            val action = ServerApiAction_(Session.context)
            val rootUrlUtils = RootUrlUtils(Session.context)
            action.setRootUrl(rootUrlUtils.rootUrl)
            val response: ChannelMemberResponse? = action.getAvatarAndName(sid, identity)
            if (response != null && response.isSuccess()) {
                // An avatar is stored only when present, so an earlier avatar for the identity is
                // kept if a later response has none.
                response.avatar?.let {
                    avatarsMap[identity] = response.avatar
                }
                // The stored name is the first and last names joined by one space, e.g. "Ana" and
                // "Lee" give "Ana Lee".
                namesMap[identity] =
                    response.firstname + " " + response.lastname

            }
        } catch (e: Exception) {
            Log.e("TAG", e.toString())
        }
    }

    /**
     * Runs on GlobalScope, so the result is reported through createClient, updateToken or onError,
     * never returned.
     */
    private fun getAccessToken(createChannel: Boolean = true) {
        GlobalScope.launch {
            // Retrieve access token from server
            try {
                val action = ServerApiAction_(Session.context)
                val rootUrlUtils = RootUrlUtils(Session.context)
                action.setRootUrl(rootUrlUtils.rootUrl)
                // When createChannel is set, fetchChat runs one second after createChatChannel
                // returns.
                if (createChannel) {
                    action.createChatChannel()
                    Thread.sleep(1000)
                }
                val response: ChatChannelResponse? = action.fetchChat()
                // A null response is reported as an error to the login listener.
                if (response != null) {
                    if (response != null && response.isSuccess()) {
                        accessToken = response.token
                        channelSid = response.sid

                        // The existing client decides between the two paths: none means first
                        // login, and one means a token refresh.
                        if (chatClient == null) {
                            createClient()
                        } else {
                            chatClient!!.updateToken(
                                accessToken,
                                ToastStatusListener("Client Update Token was successfull", "Client Update Token failed")
                            )
                        }
                    } else {
                        // All three failure paths send the same message to onError, which also
                        // drops the current client.
                        onError(ErrorInfo(0, "Failed to get access token, please try again"))
                    }
                } else {
                    onError(ErrorInfo(0, "Failed to get access token, please try again"))
                }
            } catch (e: Exception) {
                onError(ErrorInfo(0, "Failed to get access token, please try again"))
            }
        }
    }

    override fun onConnectionStateChange(connectionState: ChatClient.ConnectionState?) {
        if (connectionState == ChatClient.ConnectionState.CONNECTED) {

        }
    }


    override fun onNotificationSubscribed() {

    }

    override fun onNotificationFailed(errorInfo: ErrorInfo?) {

    }

    override fun onAddedToChannelNotification(channelSid: String?) {

    }

    override fun onInvitedToChannelNotification(channelSid: String?) {

    }

    override fun onRemovedFromChannelNotification(channelSid: String?) {

    }

    override fun onNewMessageNotification(channelSid: String?, messageSid: String?, messageIndex: Long) {

    }




    override fun onChannelAdded(channel: Channel?) {

    }

    override fun onChannelUpdated(channel: Channel?, updateReason: Channel.UpdateReason?) {

    }

    override fun onChannelDeleted(channel: Channel?) {

    }

    override fun onChannelSynchronizationChange(channel: Channel?) {

    }

    /**
     * The message is forwarded before any notification work, so the listener sees it even if the
     * sound fails.
     */
    override fun onMessageAdded(message: Message) {
        channelListener?.onMessageAdded(message)
        val author = message.member?.identity
        // Own identity is read from the client held by Session rather than this object's field. A
        // message with no member counts as from someone else unless that identity is also null.
        val myIdentity = Session.unwrappedContext.basicClient.chatClient?.myIdentity
        if (author != myIdentity) {
            // show notification if app is in backgroud
            if (BaseActivity.isOnBackground) {
                // The full-screen notification is shown only while BaseActivity reports the app as
                // in the background.
                ForegroundNotification.showFullscreenNotification(Session.unwrappedContext as Context, message.messageBody, null)
            }
            // play sound here
            if (Storage.getInstance(Session.context).chatSoundEnabled) {
                // The sound depends only on the stored setting, not on background state; failures
                // to play it are printed and ignored.
                try {
                    val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val r = RingtoneManager.getRingtone(Session.context, notification)
                    r.play()

                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

        }

    }

    fun showMessageAlert(message: Message) {
    }



    /**
     * Updates and deletions pass to channelListener unchanged; nothing happens when it is null.
     */
    override fun onMessageUpdated(message: Message?, reason: Message.UpdateReason?) {
        channelListener?.onMessageUpdated(message,reason)
    }

    override fun onMessageDeleted(message: Message?) {
        channelListener?.onMessageDeleted(message)
    }

    /**
     * Only member additions are forwarded; member updates and deletions are not passed on.
     */
    override fun onMemberAdded(member: Member?) {
        channelListener?.onMemberAdded(member)
    }

    override fun onMemberUpdated(member: Member?, reason: Member.UpdateReason?) {

    }

    override fun onMemberDeleted(member: Member?) {

    }

    override fun onTypingStarted(channel: Channel?, member: Member?) {

    }

    override fun onTypingEnded(channel: Channel?, member: Member?) {

    }

    override fun onSynchronizationChanged(channel: Channel?) {

    }

    override fun onUserUpdated(user: User?, reason: User.UpdateReason?) {

    }

    /**
     * Only logs, and only when debug logging is enabled for this tag.
     */
    override fun onUserSubscribed(user: User?) {
        if (Log.isLoggable(loggerTag, Log.DEBUG)) {
            Log.d(loggerTag, "onUserSubscribed")
        }
    }

    override fun onUserUnsubscribed(user: User?) {

    }

    override fun onClientSynchronization(synchronizationStatus: ChatClient.SynchronizationStatus?) {

    }
}
