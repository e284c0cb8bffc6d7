/*
 * Runs a one-to-one chat screen over JMessage with the peer whose id arrives in the intent.
 * initView builds the single conversation, loads the newest page of local history, and wires
 * sending on Enter, pull-up paging of older messages and the keyboard scroll. Incoming messages
 * reach onEventMainThread once initBundleData registers this screen with App under the peer id,
 * and onDestroy removes that registration. When local history runs short of a page, the presenter
 * fetches the lawyer's profile and lawyerJIdSuccess shows it as a card above all messages.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.api.BasicCallback

import com.google.gson.Gson
import com.pelralix.sleeper.mts.ContentValue
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.IMAdapter
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity
import com.pelralix.sleeper.qichezhuanye.entity.IMEntity
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.entity.MessageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.ReportActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ILawyerIMView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.LawyerIMPresenter
import com.pelralix.sleeper.qichezhuanye.util.JIMEventListener

import kotlinx.android.synthetic.main.activity_lawyer_im.*

import java.util.Date

class LawyerIMActivity:BaseActivity(),JIMEventListener,ILawyerIMView{
    override fun getContentViewId(): Int = R.layout.activity_lawyer_im

    lateinit var conversation: Conversation
    lateinit var adapter:IMAdapter
    /**
     * Peer id this screen was built for; it is the key for the App listener, the filter for
     * incoming messages and what onResume compares against the latest intent.
     */
    var jId=""
    // what == 0: scroll to the newest message once the keyboard is up
    val handler:Handler=object : Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when(msg?.what){
                0->{
                    rcIm.scrollToPosition(adapter.data.lastIndex)
                }
            }
        }
    }

    lateinit var presenter:LawyerIMPresenter

    override fun initView() {
        presenter= LawyerIMPresenter(this,this)
        jId=intent.getStringExtra("id")
        conversation= Conversation.createSingleConversation(jId,ContentValue.jAppKey)
        adapter= IMAdapter(mContext)
        titleView.initTitle(intent.getStringExtra("name"),this)
        rcIm.layoutManager=LinearLayoutManager(mContext)
        adapter.setUpFetchEnable(true)
        adapter.bindToRecyclerView(rcIm)
        // Loads the newest 20 messages; if fewer come back, this first call already disables
        // paging and requests the profile card.
        adapter.setNewData(getOldMessage(0))
        rcIm.scrollToPosition(adapter.data.lastIndex)
        etReply.setOnKeyListener { _, keyCode, event ->
            if(keyCode==KeyEvent.KEYCODE_ENTER) {
                // The key listener sees both down and up events for Enter, so sending only on
                // ACTION_DOWN with non-blank text sends once per press.
                if(event!=null&&event.action==KeyEvent.ACTION_DOWN&&!etReply.text.isNullOrBlank()) {
                    val message = conversation.createSendMessage(
                        TextContent(etReply.text.toString())
                    )
                    message.setOnSendCompleteCallback(object : BasicCallback() {
                        override fun gotResult(responseCode: Int, responseDesc: String) {
                            MLogger.e("responseCode $responseCode responseDesc $responseDesc")
                            runOnUiThread {
                                if(responseCode==0) {
                                    val user = SharePreferencesUtil.getUser()
                                    // The sent message is shown only after responseCode 0, with
                                    // the own id as the MD5 of ContentValue.UID and the local
                                    // time; the input is cleared only then, so failed text stays
                                    // for another try.
                                    adapter.addData(
                                        IMEntity(
                                            MD5Util.md5(ContentValue.UID),
                                            user?.name,
                                            user?.img,
                                            Date().time,
                                            (message.content as TextContent).text,
                                            ContentValue.jAppKey
                                        )
                                    )
                                    etReply.text.clear()
                                    rcIm.scrollToPosition(adapter.data.lastIndex)
                                }else{
                                    showToast("发送失败")
                                }
                            }
                        }
                    })
                    JMessageClient.sendMessage(message)
                }
            }
            // Returning false leaves the key event to the EditText's own handling as well.
            false
        }
        adapter.setUpFetchListener {
            adapter.setUpFetching(true)
            rcIm.postDelayed({
                // The offset is the current list size: with 20 loaded, the next call asks for
                // messages 20 to 39 counted from newest and prepends them.
                adapter.addData(0,getOldMessage(adapter.data.size))
                adapter.setUpFetching(false)
            },300)
        }
        layout_edit.setOnClickListener {
            etReply.requestFocus()
            showSoftInput(etReply)
            // The 250 ms delay gives the keyboard time to open before the handler scrolls to the
            // last item.
            handler.sendEmptyMessageDelayed(0,250)
        }
        jb.setOnClickListener { startActivity(Intent(this,ReportActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        // onNewIntent stores any newer intent, so a different peer id here means the screen is
        // closed and relaunched with the new id and name, rebuilding the conversation and
        // listener.
        if(intent.getStringExtra("id")!=jId){
            finish()
            goActivity(LawyerIMActivity::class.java,mapOf(
                Pair("id",intent.getStringExtra("id")),
                Pair("name",intent.getStringExtra("name"))
            ))
        }
    }


    override fun initBundleData() {
        // Depends on jId already being read from the intent; onDestroy removes the same key.
        App.setJIMEventListener(jId,this)
    }

    // Loads a page of history, oldest first; when history runs out, requests the lawyer's intro card
    private fun getOldMessage(off:Int,size:Int=20):MutableList<IMEntity>{
        val list:MutableList<IMEntity> = mutableListOf()
        // Messages come newest first; inserting each at index 0 reverses them, so newest-first [c,
        // b, a] becomes [a, b, c] for display.
        for (ms in conversation.getMessagesFromNewest(off, size)){
            MLogger.e(ms.toJson())
            list.add(0,IMEntity(ms.fromUser.userName,ms.fromUser.nickname,ms.fromUser.avatar,
                ms.createTime, Gson().fromJson(ms.content.toJson(), MessageEntity::class.java).text,ms.fromAppKey))
        }
        // A short or empty page means no older history remains, so paging stops and the profile
        // card is requested once for this screen.
        if(list.size<size){
            presenter.lawyerJId(jId)
            adapter.setUpFetchEnable(false)
        }
        return list
    }

    override fun lawyerJIdSuccess(result: LawyerEntity, list: List<CommonEntity>) {
        val list1= arrayListOf<CommonEntity>()
        list1.addAll(list)
        // The card has a null user name, time 0 and an empty app key, and index 0 puts it above
        // every message already loaded.
        adapter.addData(0, IMEntity(null, result.name, result.head, 0L, result.content, "",
            result.position, result.agency, list1))

    }

    override fun onEventMainThread(event: MessageEvent) {
        val message=event.message
        // Only messages sent by this peer are appended; events from other senders are ignored
        // here.
        if(message.fromUser.userName==jId){
            adapter.addData(IMEntity(message.fromUser.userName,message.fromUser.nickname,message.fromUser.avatar,
                message.createTime, Gson().fromJson(message.content.toJson(), MessageEntity::class.java).text,message.fromAppKey))
            rcIm.scrollToPosition(adapter.data.lastIndex)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    fun showSoftInput(view: View) {
        val imm: InputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the keyboard, so it hides it when the keyboard is already showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }
    fun hideSoftInput(view: View){
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onPause() {
        super.onPause()
        // Dropping focus and hiding the keyboard on pause keeps it from staying open when the
        // screen returns.
        etReply.clearFocus()
        hideSoftInput(etReply)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.removeJIMEventListener(jId)
    }

}
