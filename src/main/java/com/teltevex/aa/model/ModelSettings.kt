package com.teltevex.aa.model

/** The app settings from the server. */
data class ModelSettings(
    var onesignal_id: String = ""
)
