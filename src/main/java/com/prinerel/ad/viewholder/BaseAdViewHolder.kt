/*
 * Binds one app into an ad card: size, score, download count, rounded icon, a download button with
 * per-app tracking data, and the native ad shown into the card's ad view. Each view is looked up
 * lazily on first access. AdActionListener is attached so that closing the ad can open the app's
 * detail screen.
 */
package com.prinerel.ad.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.sp.hook.TextViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.gamefun.apk2v.R
import com.ixnobex.feature.ad.mediator.publish.NativeAdView
import app.home.card.BaseTrackHolder
import app.track.TrackInfoFactory
import app.util2.DisplayUtil
import com.mobile.indiapp.bean.AppDetails
import com.mobile.indiapp.track.TrackInfo
import com.mobile.indiapp.widget.DownloadButton

open class BaseAdViewHolder(
        view: View,
        trackInfo: TrackInfo?
) : BaseTrackHolder(view, trackInfo) {

    val mScoreTv: TextView? by lazy { itemView.findViewById<TextView>(R.id.apprate_tv) }
    val mSizeTv: TextView? by lazy { itemView.findViewById<TextView>(R.id.size_tv) }
    val mDownloadCountTv: TextView? by lazy { itemView.findViewById<TextView>(R.id.dlc_tv) }
    val mAdView: NativeAdView? by lazy { itemView.findViewById<NativeAdView>(R.id.ad_view) }

    val mDownloadBtn: DownloadButton? by lazy { itemView.findViewById<DownloadButton>(R.id.download_btn) }
    val mIconIv: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.app_icon_iv) }

    fun bindDetails(app: AppDetails?, statF: String, position: Int) {
        // Without an ad view in the layout nothing is bound, not even the text fields.
        if (app != null && mAdView != null) {
            mSizeTv?.let {
                // Prefers the gzInfo size when gzInfo is present.
                val size = if (app.gzInfo != null) app.gzInfo.size else app.size
                TextViewUtils.setTextOrGone(it, size)
            }
            mScoreTv?.let {
                // The shown score is half of rateScore, e.g. a rateScore of 8 is shown as 4.
                TextViewUtils.setTextOrGone(it, (app.rateScore / 2).toString())
            }
            mDownloadCountTv?.let {
                TextViewUtils.setTextOrGone(it, app.downloadCount)
            }
            mIconIv?.let {
                Glide.with(it)
                        .load(app.icon)
                        .transform(RoundedCorners(DisplayUtil.dpToPx(4f)))
                        .placeholder(R.drawable.place_holder_bg_color_selector)
                        .into(it)
            }
            // The button gets the result of copyFromDetails with fParam set to statF. When the
            // holder has no trackInfo, the button gets null.
            var info = trackInfo
            if (info != null) {
                info = TrackInfoFactory.copyFromDetails(info, app)
                info.fParam = statF
            }
            mDownloadBtn?.setTrackInfo(info)
            mDownloadBtn?.bindApp(app, statF, null)
            // Ad data is optional. Only apps carrying it show an ad and get the close listener.
            app.adData?.let {
                it.show(mAdView?.context, mAdView)
                mAdView?.setOnAdActionListener(AdActionListener(it, this, app, statF))
            }
        }
    }
}
