/*
 * Listens for the SMS Retriever broadcast on a host activity, opens the user-consent screen that
 * the broadcast carries, and turns the returned message into a four-digit code for the caller's
 * callback. The host calls setup and register, forwards its onActivityResult here, and calls
 * unregister when done. The activity and callback fields are the state these calls share.
 */
package com.belsanex.login.logic

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import app.loginevent.LoginEventTracker
import app.game.account.common.util.ErrorLog as ExceptionLog

class CodeReceiverLogic {

    /**
     * Receives the extracted four-digit code. unregister clears it, so results that arrive after
     * that reach no one.
     */
    private var callback: ((code: String) -> Unit)? = null
    /**
     * This is not the parsed code. It is the value given to setup, and it is passed to
     * LoginEventTracker.reportOtpAuto when a code is recognised.
     */
    private var code: String = ""
    private var activity: Activity? = null

    companion object {
        /**
         * Request code that links the consent activity launched in smsReceiver to the check in
         * onActivityResult.
         */
        private const val REQUEST_CONSENT = 2
    }

    /**
     * 参数
     *
     * @param code 自动识别验证码成功后随上报一起发送的值
     */
    fun setup(code: String, callback: (String) -> Unit) {
        this.callback = callback
        this.code = code
    }

    fun register(activity: Activity) {
        this.activity = activity
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered with SmsRetriever.SEND_PERMISSION, so only senders that hold that permission
        // can deliver this broadcast.
        this.activity?.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CONSENT && resultCode == Activity.RESULT_OK && data != null) {
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            // 规则目前是只接受4位数字的验证码
            val code = message?.replace(Regex("[^0-9]+"), "") ?: ""
            if (code.length == 4 && code.all { it.isDigit() }) {
                callback?.invoke(code)
                LoginEventTracker.reportOtpAuto(this.code)
            }
        }
    }

    fun unregister() {
        try {
            // If unregisterReceiver throws, the two assignments below are skipped and the
            // exception is only logged, so activity and callback stay set.
            this.activity?.unregisterReceiver(this.smsReceiver)
            this.activity = null
            this.callback = null
        } catch (e: Exception) {
            ExceptionLog.logThrowable(e)
        }
    }

    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                // Cast to Status. The branch below acts only on SUCCESS, and any other status code
                // is ignored.
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try {
                            // To prompt the user to review and consent to giving your app
                            // access to the received SMS, use startActivityForResult to
                            // launch the activity to display the dialog.
                            this@CodeReceiverLogic.activity?.startActivityForResult(consentIntent, REQUEST_CONSENT)
                        } catch (e: Exception) {}
                    }
                }
            }
        }
    }
}
