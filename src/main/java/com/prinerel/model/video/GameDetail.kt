/*
 * Pairs a game's post with its app details; either may be null.
 */
package com.prinerel.model.video

import com.mobile.indiapp.bean.AppDetails

data class GameDetail(
        val post: GamePostItem?,
        val app: AppDetails?
)
