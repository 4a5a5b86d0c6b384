/*
 * Binds one chat message into a recycler row and picks one of two layouts by view type. Type 0
 * rows show the logged-in user's avatar or initials from the session login data, a date, and a
 * read or delivered icon worked out from the members' consumed indices. Other rows take the
 * sender's name and avatar from the chat client's identity-keyed maps. Each setData call rewrites
 * text and visibility because holders are reused across messages.
 */
package com.twilio.chat.demo.views

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.safer.R
import com.twilio.chat.demo.activities.MessageActivity

import eu.inloop.simplerecycleradapter.SettableViewHolder

import java.util.Date

/**
 * A viewType of 0 inflates message_item_layout and any other value inflates
 * message_item_guard_layout. setData branches on the same test, so the two must stay in step.
 */
class MessageViewHolder(
        val context: Context,
        val parent: ViewGroup,
        val viewType: Int):
        SettableViewHolder<MessageActivity.MessageItem>(context,
                if (viewType == 0) R.layout.message_item_layout else R.layout.message_item_guard_layout, parent){

    fun getAvatarView() = itemView.findViewById<ImageView>(R.id.avatar)

    fun getAvatarText() = itemView.findViewById<TextView>(R.id.avatarInitials)

    fun getBody() = itemView.findViewById<TextView>(R.id.body)

    fun getDate() = itemView.findViewById<TextView>(R.id.date)

    fun getReadStatus() = itemView.findViewById<ImageView>(R.id.imageViewMessageStatus)

    /**
     * A message created today gets a literal Today prefix. Any other date shows the abbreviated
     * month and day. Both are followed by a 12-hour time.
     */
    private fun convertDate(date: Date): String {
        return if(DateUtils.isToday(date.time)){
            val dateFormat = DateFormat.format("'Today' - hh:mmA", date)
            dateFormat.toString()
        }else{
            val dateFormat = DateFormat.format("MMM. dd - hh:mmA", date)
            dateFormat.toString()
        }
    }

    override fun setData(message: MessageActivity.MessageItem) {
        val msg = message.message
        getBody().text = msg.messageBody
        if(viewType == 0){
            getAvatarText().visibility = View.GONE
            getDate().text = convertDate(msg.dateCreatedAsDate)

            if(Session.getInstance().loginResponse.loginData.avatar != null && Session.getInstance().loginResponse.loginData.avatar.isNotEmpty())
                Glide.with(getAvatarView().context).load(Session.getInstance().loginResponse.loginData.avatar).into(getAvatarView())
            else {
                getAvatarText().visibility = View.VISIBLE
                // Initials are the first character of each space-separated word, joined with
                // joinToString's default comma separator, so "Ann Lee" becomes "A, L".
                getAvatarText().text = Session.getInstance().loginResponse.loginData.firstname
                    .split(" ").filter { it.isNotEmpty() }.map { it.get(0) }.joinToString()
            }

            val members = msg.channel.members
            // A member counts as having read the message when its last consumed index is at least
            // this message's index. For example, for index 7, members at 7 and at 9 both count.
            val readBy = members.membersList.filter {
                (it.lastConsumedMessageIndex != null &&
                        it.lastConsumedMessageIndex >= msg.messageIndex) }

            // The sender is always among the members who have consumed the message
            if(readBy.size > 1){
                getReadStatus().setImageDrawable(
                        getReadStatus().context.resources.getDrawable(R.drawable.ic_message_state_read))
            }
            else {
                getReadStatus().setImageDrawable(
                        getReadStatus().context.resources.getDrawable(R.drawable.ic_message_state_delivered))
            }

        } else {
            val name = Session.unwrappedContext.basicClient
                .namesMap.get(msg.member.identity)
            // With no mapped name, the date view shows only the date.
            name?.let {
                getDate().text = "${convertDate(msg.dateCreatedAsDate)} $it"
            } ?: run {
                getDate().text = convertDate(msg.dateCreatedAsDate)
            }
            getAvatarText().visibility = View.GONE
            val avatar = Session.unwrappedContext.basicClient
                    .avatarsMap.get(msg.member.identity)
            avatar?.let{
                Glide.with(getAvatarView().context).load(it).into(getAvatarView())
            }?: run{
                // Loading a null model clears the image view, so a reused holder does not keep the
                // previous sender's avatar while the name text is shown in its place.
                Glide.with(getAvatarView().context).load(null as String?).into(getAvatarView())
                getAvatarText().visibility = View.VISIBLE
                getAvatarText().text = Session.unwrappedContext.basicClient
                        .namesMap.get(msg.member.identity) ?: ""
            }
        }
    }

}
