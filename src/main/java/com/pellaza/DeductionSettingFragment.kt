/*
 * Shows a screen where the user picks one of two cost settings, "0" (deduct) or "1" (no deduct),
 * and reads or writes that choice on the server. onCreateView wires up the radio group and the
 * action bar, then sends a query at once. The save button sends an update with the selected state.
 * Each request goes out through PublishTelegram, and its listener never touches views itself: it
 * posts what/obj messages to handler, which redraws the radios, picture and note and shows
 * dialogs. The radio listener, the network callback and the handler all share queryState and
 * deductionState.
 */
package com.pellaza

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.drateto.function.BaseFragment
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.OrderRequestBuilder
import com.drateto.securities.`object`.UserGroup
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.trade.account.AccountResultHandler
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.utility.DisplayUtil

import app.net.ConnectionListener
import app.net.TelegramResponse

import util.DebugConfig

import toast.DialogUtil

import intent.ActionManager

class DeductionSettingFragment : BaseFragment() {

    private lateinit var radioGroup: RadioGroup
    private lateinit var deductionImageView: ImageView
    private lateinit var noteView: TextView
    private lateinit var deductRadio: RadioButton
    private lateinit var unDeductRadio: RadioButton
    private lateinit var saveView: TextView

    /**
     * Message codes for handler: 0 shows obj in a dismissible alert, 1 applies obj as a state to
     * the radios and picture, and 3 shows obj as an error and makes the screen read-only.
     */
    private var messageWhat = 0
    private val stateWhat = 1
    private val errorWhat = 3

    /**
     * This text is rendered through Html.fromHtml, so each <br> ends a numbered item and the font
     * tag colors item 5 red.
     */
    private val explainText = "1.扣息/不扣息切換以【ID】為設定值，不支援委任帳號切換。<br>" +
        "2.您設定之成本扣息/不扣息將立即生效，會影響您的帳務損益數字，包含【即時損益】、【即時未實現損益】、【已實現損益】。<br>" +
        "3.設定後，您於示範公司開立之所有台股帳號及所使用之各數位平台(限帳戶本人)亦會同步連動。<br>" +
        "4.設定扣息時，僅有參與除息之現股庫存成本才會扣除息值，依每張庫存參與除息的次數不同，計算之扣息成本均價可能會有差異。<br>" +
        "<font color=\"red\">5.設定不扣息時，自2024/04/01(含)起若遇除息，將對所持有的現股庫存成本不作扣息計算。但不支援2024/03/31前已被扣息之現股庫存成本回推計算。</font>若您的庫存參與多次除息，扣息與不扣息成本(損益)統計可能會有較大差距。<br>" +
        "6.此設定僅會調整現股庫存之成本，融資庫存成本皆為不扣息。"
    /**
     * This is the note shown for state "0"; unDeductNote below is the note for "1". Both are HTML
     * so that the bold red styling survives Html.fromHtml.
     */
    private val deductNote = "<b><font color=red>註：僅有參與除息之現股庫存成本才會扣除息值，依每張庫存參與除息的次數不同，計算之扣息成本均價可能會有差異。</font></b>"
    private val unDeductNote = "<b><font color=red>註：自2024/04/01(含)起若遇除息，將對所持有的現股庫存成本不作扣息計算。但不支援2024/03/31前已被扣息之現股庫存成本回推計算。</font></b>"

    /**
     * queryState is the last non-empty state the server returned or accepted, used to put the radios back
     * after a timeout or failed update; deductionState is what the save button sends. Both use "0"
     * for deduct and "1" for no deduct; any other value means unknown.
     */
    private var queryState = ""
    private var deductionState = ""

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fbs_deduction_setting, container, false)

        setupActionBar(inflater,container)
        val deductRadioW = view.findViewById<RadioButton>(R.id.deduct)
        val unDeductRadioW = view.findViewById<RadioButton>(R.id.un_deduct)

        radioGroup = view.findViewById(R.id.deduction_rg_group)
        deductRadio = view.findViewById(R.id.deduct)
        unDeductRadio = view.findViewById(R.id.un_deduct)
        // Fires on user taps and also when handler calls check() with a server state, so
        // deductionState follows the shown radio. clearCheck() fires it with -1, which matches
        // neither branch and leaves deductionState and the colors unchanged.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == view.findViewById<RadioButton>(R.id.deduct).id) {
                deductionState = "0"
                // The checked option's text turns white and the other option goes back to
                // deduction_txt_color.
                deductRadioW.setTextColor(Color.WHITE)
                unDeductRadioW.setTextColor(resources.getColor(R.color.deduction_txt_color))
                updateDeductionView("0")
            } else if (checkedId == view.findViewById<RadioButton>(R.id.un_deduct).id) {
                deductionState = "1"
                unDeductRadioW.setTextColor(Color.WHITE)
                deductRadioW.setTextColor(resources.getColor(R.color.deduction_txt_color))
                updateDeductionView("1")
            }
        }

        view.findViewById<TextView>(R.id.deduction_explain).text = Html.fromHtml(explainText)
        noteView = view.findViewById(R.id.note_msg)

        setupImageLayout(view)
        // Queries first so the radios show the server's value. Until a state arrives or the user
        // taps a radio, deductionState stays empty.
        sendDeductionRequest(true)
        return view
    }

    /**
     * Replaces the host's action bar with a custom view that holds the back and save buttons. When
     * the host has no support action bar, neither button exists and saveView is never assigned.
     */
    private fun setupActionBar(inflater: LayoutInflater, container: ViewGroup?) {
        val actionbar = (hostActivity as AppCompatActivity).supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayShowCustomEnabled(true)
            actionbar.setDisplayShowHomeEnabled(false)
            actionbar.setBackgroundDrawable(null)
            actionbar.setDisplayShowTitleEnabled(false)

            val mRootView = inflater.inflate(R.layout.fbs_deduction_actionbar, container, false)
            actionbar.setCustomView(mRootView)
            actionbar.show()

            val backView = mRootView.findViewById<ImageView>(R.id.deduction_back)
            // Back leaves this screen by popping the fragment back stack.
            backView.setOnClickListener { fragmentManager!!.popBackStack() }
            saveView = mRootView.findViewById(R.id.deduction_save)
            saveView.setOnClickListener {
                // Save sends the current deductionState as an update ("U").
                sendDeductionRequest(false)
            }
        }
    }

    private fun setupImageLayout(view: View) {
        deductionImageView = view.findViewById(R.id.deduction_img)
        val screenWidth = DisplayUtil.getScreenWidth(hostActivity)
        // The height is one third of the screen width, e.g. a width of 1080 gives a 360-high
        // image. The image spans the full width between top_title and deduction_title, and the
        // margins are in raw pixels.
        val layParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (screenWidth / 3).toInt())
        layParams.topToBottom = R.id.top_title
        layParams.bottomToTop = R.id.deduction_title
        layParams.marginStart = 10
        layParams.marginEnd = 10

        deductionImageView.layoutParams = layParams
    }

    /**
     * Any state other than "0" or "1" hides the picture and clears the note, so an unknown value
     * shows no explanation.
     */
    private fun updateDeductionView(state: String) {
        if (state == "0") { // 扣息
            deductionImageView.visibility = View.VISIBLE
            deductionImageView.setImageDrawable(resources.getDrawable(R.drawable.deduction_img))
            noteView.text = Html.fromHtml(deductNote)
        } else if (state == "1") { // 不扣息
            deductionImageView.visibility = View.VISIBLE
            deductionImageView.setImageDrawable(resources.getDrawable(R.drawable.un_deduction_img))
            noteView.text = Html.fromHtml(unDeductNote)
        } else {
            deductionImageView.visibility = View.GONE
            noteView.text = ""
        }
    }

    private fun sendDeductionRequest(isQuery: Boolean) {
        loadingDialog.startLoading()
        val uInfo = UserGroup.getInstance().getUserInfo(0)
        val trusteeID: String
        var trusteeAcct = ""
        // With no accounts the request goes out with an empty account and ID. Otherwise both come
        // from the first available account of user 0.
        if (UserGroup.getInstance().getAccountList().size > 0) {
            val userDetailInfo = UserGroup.getInstance().getUserInfo(0).getAvailableFirstAccount()
            trusteeAcct = userDetailInfo.getAC()
            trusteeID = userDetailInfo.getBID()
        }else {
            trusteeID = ""
        }

        // A query sends an empty state; an update sends the selected one
        val telegram = OrderRequestBuilder.sendW9908(uInfo.caBirthday, if (isQuery) "D" else "U", trusteeAcct, trusteeID, uInfo.clientIP,
            uInfo.caPwInputType, uInfo.caGenkeyInputMode, "G:" + ACCInfo.getInstance().tpProdID + AppSettings.getDeviceUuid(),
            AppConfig.appCode, AppSettings.lastSyncTime, "D0012", if (!isQuery) deductionState else "")

        // Logs the whole request only when DebugConfig reports debug mode.
        if (DebugConfig.isDebug()) {
            Log.d("DeductionSetting", "tele = $telegram")
        }

        // The listener updates no views directly; every UI change is posted to handler. The
        // loading dialog started above is cleared in onMessage.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().tpProdID, telegram, object: ConnectionListener {
            // Handled as a timeout: the radios fall back to queryState, and an alert says whether
            // the query or the update timed out.
            override fun onConnect() {
                handler.sendMessage(handler.obtainMessage(stateWhat, queryState))
                if (isQuery) handler.sendMessage(handler.obtainMessage(messageWhat, "狀態查詢逾時。")) else handler.sendMessage(handler.obtainMessage(messageWhat, "狀態更新逾時。"))
            }

            override fun onMessage(telegramResponse: TelegramResponse?) {
                loadingDialog.clearCache()
                if (telegramResponse != null) {
                    if (telegramResponse.isSuccess()) {
                        val data = AccountResultHandler.parseResult(hostActivity, telegramResponse)

                        // A query answer only counts when it carries a state. An empty one leaves
                        // queryState, the stored value and the radios untouched.
                        if (isQuery) {
                            // 更新圖
                            if (data.queryState.isNotEmpty()) {
                                queryState = data.queryState
                                handler.sendMessage(handler.obtainMessage(stateWhat, data.queryState))
                                // The state is also stored under FBSACCMODE/state through
                                // ActionManager, both after a successful query and after a
                                // successful update.
                                ActionManager.getInstance().putString("FBSACCMODE", "state", data.queryState)
                            }
                        }else {
                            ActionManager.getInstance().putString("FBSACCMODE", "state", deductionState)
                            // After a successful update, the sent value becomes the new fallback,
                            // so a later timeout or failure restores it rather than the older
                            // state.
                            queryState = deductionState
                            handler.sendMessage(handler.obtainMessage(messageWhat, "設定成功"))
                        }
                    } else {
                        // A failed query with a message turns the screen read-only through
                        // errorWhat. A failed query with no message changes nothing.
                        if (isQuery) {
                            val errorMsg = telegramResponse.message
                            if (errorMsg != null && errorMsg.length > 0) {
                                handler.sendMessage(handler.obtainMessage(errorWhat, telegramResponse.message))
                            }
                        }else {
                            // A failed update shows the server message and resets the radios to
                            // queryState. When queryState is "0" or "1", the radio listener also
                            // resets deductionState.
                            handler.sendMessage(handler.obtainMessage(messageWhat, "設定失敗請稍後重試" + telegramResponse.message))
                            handler.sendMessage(handler.obtainMessage(stateWhat, queryState))
                        }
                    }
                }else {
                    // A null response is treated as no answer: the radios are reset to queryState
                    // and no alert is shown.
                    handler.sendMessage(handler.obtainMessage(stateWhat, queryState))
                }
            }
        })
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so posted messages are
     * handled there.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages that arrive after the fragment is detached or its view is gone are dropped,
            // because every branch uses views or hostActivity.
            if (!this@DeductionSettingFragment.isAdded || this@DeductionSettingFragment.view == null) return
            if (msg.what == messageWhat) {
                DialogUtil.createAlertDialog(hostActivity, msg.obj.toString(), { d, _ -> d.dismiss() }, false).show()
            }else if (msg.what == stateWhat) {
                val state = msg.obj.toString()
                // check() triggers the radio listener, which updates the colors and
                // deductionState. updateDeductionView is still called here so that an unknown
                // state hides the picture.
                if (state == "0") {
                    radioGroup.check(R.id.deduct)
                } else if (state == "1") {
                    radioGroup.check(R.id.un_deduct)
                }else {
                    radioGroup.clearCheck()
                }
                updateDeductionView(state)
            }else if (msg.what == errorWhat) {
                val message = msg.obj.toString()
                DialogUtil.createAlertDialog(hostActivity, message, { d, _ -> d.dismiss() }, false).show()

                // 無法使用此功能的畫面
                deductionImageView.visibility = View.GONE
                // Blocks further changes: both radios are disabled and save loses its click
                // listener, so no update can be sent from this screen.
                deductRadio.isEnabled = false
                unDeductRadio.isEnabled = false
                saveView.setOnClickListener(null)
            }
        }
    }
}
