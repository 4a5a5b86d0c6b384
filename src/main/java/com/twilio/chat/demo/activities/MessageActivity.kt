package com.twilio.chat.demo.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.neopanicguard.neopg.cache.Session
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChannelListener
import com.twilio.chat.Member
import com.twilio.chat.Members
import com.twilio.chat.Message
import com.twilio.chat.demo.services.MediaService
import com.twilio.chat.demo.views.MessageViewHolder

import eu.inloop.simplerecycleradapter.ItemClickListener
import eu.inloop.simplerecycleradapter.SettableViewHolder
import eu.inloop.simplerecycleradapter.SimpleRecyclerAdapter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.startService

import unnamed.ChatCallbackListener

/**
 * Represents the screen with message list.
 */
class MessageActivity : Activity(), ChannelListener, AnkoLogger {
    /**
     * Assigned anew by every setupListView call, so any code that touches it must run after the
     * first createUI.
     */
    private lateinit var adapter: SimpleRecyclerAdapter<MessageItem>
    /**
     * Null until createUI reads the general channel; later code dereferences it with !! and relies
     * on that order.
     */
    private var channel: Channel? = null
    /**
     * Holds whatever listener the shared client had before this screen took over, so onDestroy can
     * put it back.
     */
    private var globalChannelListener:ChannelListener? = null
    /**
     * The signed-in user's identity, used to build each MessageItem and to pick out the other
     * member in the header.
     */
    private lateinit var identity: String
    /**
     * Reused across reloads: cleared and refilled on each successful fetch rather than replaced.
     */
    private val messageItemList = ArrayList<MessageItem>()

    companion object {
        // Request code that onActivityResult matches before starting a media upload.
        private var FILE_REQUEST = 1000
    }
    /**
     * Remembers the current channel listener and links the general channel to UI elements.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before createUI runs, because createUI installs this activity as the client's
        // listener; reading later would capture this activity itself.
        val mediaServiceChannelListener = Session.unwrappedContext.basicClient.channelListener
        globalChannelListener= mediaServiceChannelListener
        super.onCreate(savedInstanceState)
        setContentView(com.mm.safer.R.layout.activity_message)
        createUI()
    }

    override fun onDestroy() {
        // Hands channel callbacks back to the listener saved in onCreate once this screen goes
        // away.
        Session.unwrappedContext.basicClient.channelListener=globalChannelListener
        super.onDestroy()

    }

    private fun createUI() {
        if (intent != null) {
            // Throws if the shared client has no chat client yet; identity and channel must be set
            // before setupListView, which loads messages using both.
            val chatClient = Session.unwrappedContext.basicClient.chatClient!!
            identity = chatClient.myIdentity
            channel = Session.unwrappedContext.basicClient.generalChannel
            // From here channel events such as onMessageAdded and onMemberAdded are delivered to
            // this activity.
            Session.unwrappedContext.basicClient.channelListener =this
            // A public channel named "general" gets the title "PUB general"; any other type is
            // prefixed "PRIV ".
            title = (if (channel!!.type == Channel.ChannelType.PUBLIC)
                "PUB "
            else
                "PRIV ") + channel!!.friendlyName
            setupListView(channel!!)
            setupInput()
            updateResponderConnectedUI()
            findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { finish() }
        }
    }
    private fun updateResponderConnectedUI(){
        // A responder counts as connected when the channel has more than one member: two members
        // gives true, while a missing member list counts as 0 and gives false.
        val isResponderConnected = (channel?.members?.membersList?.size ?: 0) >1
        findViewById<TextView>(R.id.textViewNewMessage).visibility= if (isResponderConnected) View.INVISIBLE else View.VISIBLE
        findViewById<LinearLayout>(R.id.responderAvatar).visibility= if(isResponderConnected) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.assigningToGuardHint).visibility= if (isResponderConnected) View.GONE else View.VISIBLE
        if (isResponderConnected){
            // Takes the first member whose identity differs from ours; if the avatar or name maps
            // have no entry for that member yet, the matching view is left as it was.
            channel?.members?.membersList?.filter { member -> member.identity!=identity }?.firstOrNull()?.let { member ->
                val uri = Session.unwrappedContext.basicClient.avatarsMap.get(member.identity)
                uri?.apply { Glide.with(this@MessageActivity).load(uri).into(findViewById<ImageView>(R.id.avatar)) }
                Session.unwrappedContext.basicClient.namesMap.get(member.identity)?.apply { findViewById<TextView>(R.id.textViewResponderName).text=this }
            }
        }
    }

    private fun loadAndShowMessages() {
        // Fetches the newest 50 messages asynchronously; the callback replaces the whole adapter
        // content, so older items are dropped, not merged.
        channel!!.messages?.getLastMessages(50, ChatCallbackListener(onSuccess = {
            messages->
            messageItemList.clear()
            val channelMembers = channel!!.members
            if (messages.isNotEmpty()) {
                // Every item shares the same Members object and current identity taken at load
                // time.
                messages.indices.mapTo(messageItemList) { MessageItem(messages[it], channelMembers, identity) }
            }
            adapter.clear()
            adapter.addItems(messageItemList)
            adapter.notifyDataSetChanged()
            GlobalScope.launch {
                // The scroll is posted back to the UI thread; with 12 items it scrolls to position
                // 11, the newest message.
                runOnUiThread {
                    if (adapter.itemCount > 0) {
                        findViewById<RecyclerView>(R.id.message_list_view)
                                .smoothScrollToPosition(adapter.itemCount - 1)
                    }
                }
            }
            if(BaseActivity.isOnBackground==false){
                channel!!.messages?.setAllMessagesConsumedWithResult(object: CallbackListener<Long> (){
                    override fun onSuccess(msgCount: Long?) {
                    }
                })
            }
        }))
    }


    private fun setupInput() {
        findViewById<EditText>(R.id.messageInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // IME_NULL arrives for the Enter key; sending only on ACTION_DOWN stops the key-up event
        // from sending a second time, and returning true consumes every editor action.
        findViewById<EditText>(R.id.messageInput).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    sendMessage()
                }
            }
            true
        }

        // The button and the Enter key both go through the same sendMessage path.
        findViewById<ImageButton>(R.id.sendButton).setOnClickListener { sendMessage() }
    }

    /**
     * One row of the list, pairing a message with the channel's members and the viewer's identity.
     */
    data class MessageItem( val message: Message,val members: Members,internal var currentUser: String)


    private fun setupListView(channel: Channel) {
        adapter = SimpleRecyclerAdapter<MessageItem>(object : ItemClickListener<MessageItem> {
            override fun onItemClick(item: MessageItem, viewHolder: SettableViewHolder<MessageItem>, view: View) {}
        }, object : SimpleRecyclerAdapter.CreateViewHolder<MessageItem>() {
            // View type 0 is for messages the current user wrote and 1 for everyone else's;
            // MessageViewHolder receives this value when it builds the row.
            override fun getItemViewType(item: MessageItem, position: Int): Int {
                val member = item.message.member
                return if (member.identity == Session.unwrappedContext.basicClient.chatClient?.myIdentity) 0 else 1
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettableViewHolder<MessageItem> {
                return MessageViewHolder(this@MessageActivity, parent, viewType)
            }
        })
        /**
         * Each call installs a fresh adapter and layout manager and then reloads messages, so the
         * list is always rebuilt from the server.
         */
        findViewById<RecyclerView>(R.id.message_list_view).adapter = adapter
        findViewById<RecyclerView>(R.id.message_list_view).layoutManager = LinearLayoutManager(this).apply{
            orientation=LinearLayoutManager.VERTICAL
        }
        loadAndShowMessages()
    }

    /**
     * Sends message to the current channel.
     * @param messageBody message to send as [String]
     */
    private fun sendMessage(messageBody: String) {
        // On success the input is cleared; the new message reaches the list through
        // onMessageAdded, which reloads everything.
        channel!!.messages.sendMessage(
                Message.options().withBody(messageBody),  ChatCallbackListener(onSuccess = {
            Session.unwrappedContext.showToast("Successfully sent message")
            adapter.notifyDataSetChanged()
            findViewById<EditText>(R.id.messageInput).setText("")
        }))
    }

    /**
     * Retrieves message from dedicated field.
     *
     * @see [.sendMessage]
     */
    private fun sendMessage() {
        val messageBody = findViewById<EditText>(R.id.messageInput).text.toString()
        if (messageBody != "") {
            sendMessage(messageBody)
        }
        // Focus returns to the input whether or not anything was sent.
        findViewById<EditText>(R.id.messageInput).requestFocus()
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After a successful pick for FILE_REQUEST, the upload is handed to MediaService together
        // with the channel and the picked URI as a string.
        if (requestCode == FILE_REQUEST && resultCode == RESULT_OK) {
                debug { "Uri: " + data?.data }
                startService<MediaService>(MediaService.EXTRA_ACTION to MediaService.EXTRA_ACTION_UPLOAD,
                        MediaService.EXTRA_CHANNEL to channel as Parcelable,
                        MediaService.EXTRA_MEDIA_URI to data?.data.toString())
            }

    }

    // Rebuilds the whole list so the new message is loaded with the rest.
    override fun onMessageAdded(message: Message) {
        setupListView(channel!!)
    }

    override fun onMemberAdded(member: Member?) {
        // Looks up the avatar and name only for members with no cached avatar, so members already
        // known cause no new request.
        if(member!=null && Session.unwrappedContext.basicClient.avatarsMap.get(member?.identity)==null){
            // The lookup runs in a coroutine, and the view updates are then posted to the UI
            // thread once it returns.
            GlobalScope.launch {
                channel?.apply {
                    sid?.also {
                        Session.unwrappedContext.basicClient.getAvatarAndName(sid =it  , identity = member.identity)
                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                            updateResponderConnectedUI()
                        }
                    }
                }
            }
        }
    }
    override fun onMemberUpdated(member: Member?, reason: Member.UpdateReason) {
        // Refreshes the responder header, shows which member changed and why, and redraws rows.
        member?.apply {
            updateResponderConnectedUI()
            Session.unwrappedContext.showToast("${member.identity} changed because of $reason")
            adapter.notifyDataSetChanged()
        }
    }
    override fun onMemberDeleted(member: Member?) {
        // Deletion refreshes only the header and a toast; existing rows are not redrawn.
        member?.apply {
            updateResponderConnectedUI()
            Session.unwrappedContext.showToast("${member.identity} deleted")

        }
    }

    /**
     * Edits, deletions and typing events leave the list unchanged until the next reload.
     */
    override fun onMessageDeleted(message: Message) {

    }

    override fun onMessageUpdated(message: Message, updateReason: Message.UpdateReason) {

    }

    override fun onTypingStarted(channel: Channel, member: Member) {

    }

    override fun onTypingEnded(channel: Channel, member: Member) {

    }

    override fun onSynchronizationChanged(channel: Channel) {
        // Only logged; synchronization changes trigger no reload.
        debug { "Received onSynchronizationChanged callback for " + channel.friendlyName }
    }

    override fun onPause() {
        super.onPause()
        // Shared static flag; while it is true, loadAndShowMessages skips marking messages as
        // consumed.
        BaseActivity.isOnBackground=true
    }

    override fun onResume() {
        super.onResume()
        // Set again on every return to the foreground, so reloads after this point mark messages
        // as read.
        BaseActivity.isOnBackground=false
    }

}
