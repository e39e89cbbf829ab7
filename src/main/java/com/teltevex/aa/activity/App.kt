/*
 * Runs before any activity or service and publishes itself and one FavouriteDatabase in companion
 * lateinit fields, then sets up Prefs on the default shared preferences. App.toast, App.database
 * and Prefs reads elsewhere depend on that order.
 */
package com.teltevex.aa.activity

import android.app.Application
import android.content.ContextWrapper
import android.widget.Toast
import com.pixplicity.easyprefs.library.Prefs
import com.teltevex.aa.database.FavouriteDatabase

class App : Application() {

    companion object {
        lateinit var instance: App
        lateinit var database: FavouriteDatabase

        fun toast(text: String) {
            Toast.makeText(instance, text, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        database = FavouriteDatabase(this)
        Prefs.Builder()
            .setContext(this)
            .setMode(ContextWrapper.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()
    }
}
