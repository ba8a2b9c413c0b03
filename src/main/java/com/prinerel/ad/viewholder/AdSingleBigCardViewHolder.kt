/*
 * Makes and binds a card holder that shows one ad app under a header title, reusing the base
 * holder's detail binding. The companion factories choose between a full and a compact layout. The
 * constructor is private, so holders come only from these factories.
 */
package com.prinerel.ad.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gamefun.apk2v.R
import com.mobile.indiapp.bean.AppSpecial
import com.mobile.indiapp.track.TrackInfo

class AdSingleBigCardViewHolder private constructor(
        view: View,
        trackInfo: TrackInfo?
) : BaseAdViewHolder(view, trackInfo) {

    val mHeaderTitleTv: TextView? by lazy { itemView.findViewById<TextView>(R.id.header_title) }

    fun bindSpecialCard(appsSpecial: AppSpecial?, statF: String, position: Int) {
        if (appsSpecial != null) {
            // Only the first app of the special is shown. When the special is null or has no apps,
            // nothing is bound and the header keeps its earlier text, which matters for recycled
            // views.
            val details = appsSpecial.apps.getOrNull(0)
            if (details != null) {
                mHeaderTitleTv?.text = appsSpecial.title
                bindDetails(details, statF, position)
            }
        }
    }

    companion object {

        fun createCard(inflater: LayoutInflater, parent: ViewGroup, trackInfo: TrackInfo?): AdSingleBigCardViewHolder {
            return AdSingleBigCardViewHolder(inflater.inflate(R.layout.item_ad_single_big_card, parent, false),
                    trackInfo)
        }

        fun createCompactCard(inflater: LayoutInflater, parent: ViewGroup, trackInfo: TrackInfo?): AdSingleBigCardViewHolder {
            return AdSingleBigCardViewHolder(inflater.inflate(R.layout.item_ad_single_big_card_compact, parent, false),
                    trackInfo)
        }
    }

}
