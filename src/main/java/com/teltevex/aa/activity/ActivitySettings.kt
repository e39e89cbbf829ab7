package com.teltevex.aa.activity

import androidx.appcompat.app.AppCompatActivity

/** A screen that the open ad skips; the app gives it no content yet. */
class ActivitySettings : AppCompatActivity()
