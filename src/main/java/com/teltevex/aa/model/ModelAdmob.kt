package com.teltevex.aa.model

/** The ad settings from the server; provider is one of the AdsProvider names. */
data class ModelAdmob(
    var provider: String = "",
    var reward_enable: Int = 0,
    var interstitial_enable: Int = 0,
    var open_enable: Int = 0,
    var admob_open: String = ""
)
