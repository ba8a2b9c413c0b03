/*
 * Login screen that shows either a signed-out layout with a login button and policy links, or the
 * signed-in user's avatar, name and a logout button. onViewCreated first wires the views, then
 * subscribes to the view model's profile, message and loading LiveData, and finally starts
 * observeLogin with the view's context. Login and logout are passed to LoginViewModel together
 * with the host activity, and the profile value alone decides which layout updateProfile shows.
 * The policy text turns two phrases of a string resource into clickable links that open a web
 * page.
 */
package com.prinerel.fragment.login

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.viewmodel.login.LoginViewModel
import app.sp.hook.EventTracker
import app.sp.hook.ResourceHelper
import app.sp.hook.TextViewUtils
import app.album.local.UserProfileStore
import app.sdk.setup.RemoteConfig
import app.util2.ProgressDialogs
import app.fragment.BaseFragment
import com.bumptech.glide.Glide
import app.util2.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mobile.indiapp.R
import com.mobile.indiapp.activity.CommonWebViewActivity
import com.mobile.indiapp.biz.album.bean.UserProfile
import com.mobile.indiapp.common.NineAppsApplication

class LoginFragment: BaseFragment() {

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    /**
     * Created on first access and scoped to this fragment.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    /**
     * Progress dialog opened by loading value 1 and dismissed by any other value.
     */
    private var dialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        observeViewModel()
        viewModel.observeLogin(view.context)
    }

    private fun initViews(view: View) {
        // Logs the page entry with login_type "1" when a user profile is already stored, "0"
        // otherwise.
        EventTracker.trackEvent("login_enter", "login_type",
                if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getAppContext())) "1" else "0")
        view.findViewById<Toolbar>(R.id.toolbar)!!.setTitle(com.gamefun.apk2v.R.string.log_in)
        // The icon is wrapped before tinting so that DrawableCompat can apply the black tint on
        // older API levels too.
        val navigationIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(view.context, R.drawable.ic_nav_back)!!
        val wrapDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(navigationIcon)!!
        androidx.core.graphics.drawable.DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        view.findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setNavigationIcon(wrapDrawable)
            setNavigationOnClickListener {
                // Back closes the whole host activity, not only this fragment.
                activity?.finish()
            }

        }
        view.findViewById<ImageView>(R.id.facebookBtn)!!.setOnClickListener {
            // The activity is passed as it is, even when the fragment is detached and it is null.
            viewModel.login(activity)
        }
        view.findViewById<TextView>(R.id.logoutBtn)!!.setOnClickListener {
            viewModel.logout(activity)
        }
        initPolicyText()
    }

    private fun showToast(msg: String) {
        ToastUtils.show(NineAppsApplication.getAppContext(), msg)
    }

    private fun initPolicyText() {
        requireView().findViewById<TextView>(R.id.tipsTv)!!.apply {
            // The tips text comes from remote configuration rather than from string resources.
            TextViewUtils.setTextOrGone(this, RemoteConfig.getLoginTips())
        }
        // The localized string must contain the exact phrases "Privacy Policy" and "Content
        // Policy"; otherwise indexOf returns -1 and the span start is invalid.
        val policy = ResourceHelper.getStringById(com.gamefun.apk2v.R.string.login_policy)
        val spannableString = SpannableStringBuilder(policy)
        val span1 = object: ClickableSpan(){
            override fun onClick(widget: View) {
                CommonWebViewActivity.startUrlWithSource(context,
                    "https://www.portal.example/about/privacy_policy.html", null, getString(com.gamefun.apk2v.R.string.app_name))
            }
        }
        // 14 is the length of "Privacy Policy", so the link covers exactly that phrase.
        spannableString.setSpan(span1, policy.indexOf("Privacy Policy"), policy.indexOf("Privacy Policy") + 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val span2 = object: ClickableSpan(){
            override fun onClick(widget: View) {
                CommonWebViewActivity.startUrlWithSource(context,
                    "https://www.portal.example/about/content_policy.html", null, getString(com.gamefun.apk2v.R.string.app_name))
            }
        }
        // "Content Policy" is also 14 characters long, so the same offset is used.
        spannableString.setSpan(span2, policy.indexOf("Content Policy"), policy.indexOf("Content Policy") + 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        requireView().findViewById<TextView>(R.id.policyTv)!!.movementMethod = LinkMovementMethod()
        requireView().findViewById<TextView>(R.id.policyTv)!!.text = spannableString
    }

    private fun observeViewModel() {
        // A null profile means signed out; each value redraws the whole header.
        viewModel.getProfile().observe(this, Observer {
            updateProfile(it)
        })
        viewModel.getMessage().observe(this, Observer {
            // Toasts use the application context, so showing them does not depend on the
            // fragment's activity.
            showToast(it)
        })
        // 1 opens the progress dialog, any other value closes it
        viewModel.getLoading().observe(this, Observer {
            when (it) {
                1 -> {
                    // Any exception from showing or dismissing the dialog is caught and ignored,
                    // so the observer itself never throws.
                    try {
                        dialog = ProgressDialogs.showStyledProgress(activity)
                    }catch (e: Exception){
                    }
                }
                else -> {
                    try {
                        dialog?.dismiss()
                    }catch (e: Exception){
                    }
                }
            }
        })
    }

    /**
     * Both branches set the same five views (avatar, name, signed-out layout, policy text, logout
     * button), so a new view added to one branch needs its opposite state in the other.
     */
    private fun updateProfile(userProfile: UserProfile?){
        if (userProfile != null){
            // The avatar is cropped to a circle, and the default head image is shown until the
            // download finishes.
            Glide.with(this).load(userProfile.getAvatarUrl()).transform(CircleCrop())
                .placeholder(R.drawable.ic_login_default_head).into(requireView().findViewById<ImageView>(R.id.avatarIv)!!)
            requireView().findViewById<TextView>(R.id.nameTv)!!.apply {
                text = userProfile.nickname
                visibility = View.VISIBLE
            }
            requireView().findViewById<ConstraintLayout>(R.id.noLoginLayout)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.policyTv)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.logoutBtn)!!.visibility = View.VISIBLE
        }else{
            // Signing out resets the avatar to the default head image instead of leaving the
            // previous user's picture.
            requireView().findViewById<ImageView>(R.id.avatarIv)!!.setImageResource(R.drawable.ic_login_default_head)
            requireView().findViewById<TextView>(R.id.nameTv)!!.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.noLoginLayout)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.policyTv)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.logoutBtn)!!.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
