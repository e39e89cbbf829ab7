/*
 * Shows each tag with a '#' prefix as a row of a plain ListView. A tap sends tags[position],
 * without the '#', to ActivityWallpaperHashtag as extra "hashtag" and then dismisses the dialog.
 * For example, tags [nature, mountain] show #nature and #mountain, and row 1 sends "mountain".
 */
package com.teltevex.aa.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import com.teltevex.aa.activity.ActivityWallpaperHashtag

/** Lists a wallpaper's tags; a tap opens that tag's wallpapers. */
class DialogHashtag(context: Context, tags: ArrayList<String>) : Dialog(context) {

    init {
        setContentView(ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, tags.map { "#$it" })
            setOnItemClickListener { _, _, position, _ ->
                context.startActivity(Intent(context, ActivityWallpaperHashtag::class.java).putExtra("hashtag", tags[position]))
                dismiss()
            }
        })
    }
}
