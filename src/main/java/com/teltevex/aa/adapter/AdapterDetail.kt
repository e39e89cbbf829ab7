/*
 * Binds wallpaper detail rows and turns each row's controls into wallpaper actions. convert shows
 * the image with Glide, and only after it loads does it wire the apply, download, hashtag,
 * favourite and preview taps, each using the item and position from that bind. Apply and download
 * send premium items through a rewarded ad first. After that, GIFs go to setWallpaperAsGif, videos
 * to downloadVideoToCache, downloads to downloadToInternal, and still images open a wallpaper
 * screen. Favourite state is kept in App.database, read by setIsFavourite and toggled by
 * setFavourite, and the wallpaper services are given their file through Prefs keys written just
 * before they start.
 */
package com.teltevex.aa.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.pixplicity.easyprefs.library.Prefs
import com.teltevex.aa.Config
import com.teltevex.aa.R
import com.teltevex.aa.activity.ActivityPreview
import com.teltevex.aa.activity.ActivityPreviewVideo
import com.teltevex.aa.activity.ActivitySetWallpaper
import com.teltevex.aa.activity.App
import com.teltevex.aa.base.BaseRVAdapter
import com.teltevex.aa.base.BaseViewHolder
import com.teltevex.aa.base.corMain
import com.teltevex.aa.base.handler
import com.teltevex.aa.databinding.ItemDetailBinding
import com.teltevex.aa.dialog.DialogHashtag
import com.teltevex.aa.dialog.DialogProgress
import com.teltevex.aa.model.ModelLatest
import com.teltevex.aa.services.GifWallpaperService
import com.teltevex.aa.services.VideoWallpaperService
import com.teltevex.aa.utils.AdsUtils
import com.teltevex.aa.utils.NetUtils
import java.io.File
import java.util.UUID

/**
 * Adapter over ModelLatest.Data items, each drawn with an ItemDetailBinding. The list is the base
 * class's data, which the favourite helpers index by position.
 */
class AdapterDetail : BaseRVAdapter<ModelLatest.Data, ItemDetailBinding>() {


    /**
     * Inflates the row without attaching it (attachToRoot false), because the RecyclerView
     * attaches rows itself, and wraps it in a BaseViewHolder.
     */
    override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemDetailBinding> {
        val binding = ItemDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolder(binding)
    }

    /**
     * Resets a row for the item at position and then loads its image. The download, hashtag and
     * preview listeners are set only in the load-success callback, so if the image fails to load
     * those controls stay hidden and the root has no tap action.
     */
    override fun convert(binding: ItemDetailBinding, item: ModelLatest.Data, position: Int) {
        val context = binding.root.context

        // The premium badge shows for premium items only.
        binding.wallpaperPremium.visibility = if (item.premium == 0) View.GONE else View.VISIBLE
        binding.buttonPlay.visibility = if (item.type == "VIDEO") View.VISIBLE else View.GONE
        // The heart icon is set from the database before the image loads, so it is correct even
        // when the load fails.
        setIsFavourite(position, binding)
        // A recycled row shows no actions, and no tap opens its previous item, until this image loads.
        binding.buttonDownload.visibility = View.GONE
        binding.buttonHashtag.visibility = View.GONE
        binding.layoutPreview.visibility = View.GONE
        binding.root.setOnClickListener(null)

        // The localhost host name in the image URL is replaced with a fixed host before loading.
        // The same rewrite is repeated for GIF apply and for downloads.
        Glide.with(binding.detailImage)
            .load(item.image.replace("localhost", "192.168.1.51"))
            .placeholder(R.drawable.placeholder)
            .listener(object : RequestListener<Drawable> {
                // Returning false leaves failure handling to Glide and its target; nothing else
                // reacts to a failed load.
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                // Returning false at the end lets Glide still put the drawable into detailImage.
                // The listeners built here capture item, position and binding from this bind.
                override fun onResourceReady(
                    resource: Drawable, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    corMain {
                        binding.apply {
                            buttonDownload.visibility = View.VISIBLE
                            buttonHashtag.visibility = View.VISIBLE
                            layoutPreview.visibility = View.VISIBLE

                            // Apply chooses by item.type. GIF becomes a live wallpaper through
                            // setWallpaperAsGif. VIDEO is cached locally and its path is handed to
                            // VideoWallpaperService through the video_file pref. Any other type
                            // opens ActivitySetWallpaper with the image URL.
                            buttonApply.setOnClickListener {
                                // Free items (premium 0) act at once; otherwise the same
                                // when-block runs only inside the rewarded ad's callback.
                                if (item.premium == 0){
                                    when (item.type){
                                        "GIF" -> {
                                            val url = item.image.replace("localhost", "192.168.1.51")
                                            setWallpaperAsGif(url, context)
                                        }
                                        "VIDEO" -> {
                                            val url = item.image

                                            // The cached path is stored under video_file before
                                            // the service is started. If the download fails, the
                                            // callback never runs and nothing is started.
                                            downloadVideoToCache(url, context,binding) {path ->
                                                Prefs.putString("video_file", path)
                                                VideoWallpaperService.start(context)
                                            }
                                        }
                                        else -> {
                                            val bundle = Bundle()
                                            bundle.putString("image", item.image)
                                            Intent(context, ActivitySetWallpaper::class.java).apply {
                                                flags = 0
                                                putExtras(bundle)
                                            }.let(context::startActivity)
                                        }
                                    }

                                } else {
                                    // Premium items are unlocked by a rewarded ad
                                    AdsUtils.showReward(context as Activity) {
                                        when (item.type){
                                            "GIF" -> {
                                                val url = item.image.replace("localhost", "192.168.1.51")
                                                setWallpaperAsGif(url, context)
                                            }
                                            "VIDEO" -> {
                                                val url = item.image

                                                downloadVideoToCache(url, context,binding) {path ->
                                                    Prefs.putString("video_file", path)
                                                    VideoWallpaperService.start(context)
                                                }
                                            }
                                            else -> {
                                                val bundle = Bundle()
                                                bundle.putString("image", item.image)
                                                Intent(context, ActivitySetWallpaper::class.java).apply {
                                                    flags = 0
                                                    putExtras(bundle)
                                                }.let(context::startActivity)
                                            }
                                        }
                                    }
                                }
                            }

                            buttonHashtag.setOnClickListener {
                                // Tags are one comma-separated string, so "sky,night" gives two
                                // entries, and an empty string gives one empty entry.
                                val hashtags = item.tags.split(",")
                                DialogHashtag(context, ArrayList(hashtags)).show()
                            }

                            buttonDownload.setOnClickListener {

                                if (item.premium == 0) {
                                    // Before each download the item's id is sent to the server's
                                    // add-download endpoint. The result of that call is not read,
                                    // and the file download starts regardless.
                                    val url = "${Config.SERVER_URL}/api/add/download/wallpaper/${item.id}"
                                    NetUtils.get(url)

                                    val path = item.image.replace("localhost", "192.168.1.51")
                                    downloadToInternal(path, context,binding)

                                } else {
                                    AdsUtils.showReward(context as Activity) {
                                        val url = "${Config.SERVER_URL}/api/add/download/wallpaper/${item.id}"
                                        NetUtils.get(url)
                                        val path = item.image.replace("localhost", "192.168.1.51")
                                        downloadToInternal(path, context,binding)
                                    }
                                }
                            }

                            // Toggles using the position captured when this row was bound.
                            buttonFavourite.setOnClickListener {
                                setFavourite(position,binding)
                            }

                            // Tapping the row opens a preview. Videos are cached first, so
                            // ActivityPreviewVideo receives a local file path. Other types pass
                            // the item's image URL to ActivityPreview.
                            root.setOnClickListener {
                                if (item.type == "VIDEO") {
                                    val url = item.image
                                    downloadVideoToCache(url, context, binding) { path ->
                                        val bundle = Bundle()
                                        bundle.putString("image", path)
                                        Intent(context, ActivityPreviewVideo::class.java).apply {
                                            flags = 0
                                            putExtras(bundle)
                                        }.let(context::startActivity)
                                    }

                                } else {
                                    val bundle = Bundle()
                                    bundle.putString("image", item.image)
                                    Intent(context, ActivityPreview::class.java).apply {
                                        flags = 0
                                        putExtras(bundle)
                                    }.let(context::startActivity)
                                }
                            }

                        }
                    }
                    return false
                }
            })
            .into(binding.detailImage)

    }

    /**
     * Any exception from the lookup, or from reading image on its result, is taken to mean the
     * item is not a favourite, and the outline heart is shown.
     */
    private fun setIsFavourite(position: Int,binding: ItemDetailBinding) {
        val id = data[position].id
        try {
            App.database.getById(id).image
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
        } catch (e: Exception){
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
        }
    }

    /**
     * Tries to insert the item. Any exception from the insert is taken to mean it should be
     * removed instead, so the same tap both adds and removes. The icon and toast follow whichever
     * branch ran.
     */
    fun setFavourite(position: Int,binding: ItemDetailBinding) {
        try {
           App.database.insert(data[position])
           binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
           App.toast(context.getString(R.string.favourite_added))

       } catch (e: Exception) {
           val id = data[position].id
           App.database.delete(id)
           binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
           App.toast(context.getString(R.string.favourite_remove))
       }


    }

    /**
     * Gives the callback a local path for the video, downloading it first if needed. The callback
     * runs synchronously on a cache hit, runs later after a completed download, and never runs on
     * error.
     */
    fun downloadVideoToCache(url: String, context: Context,binding: ItemDetailBinding, callback: (String) -> Unit) {
        // Both !! operators throw when external storage is unavailable or the URL has no path
        // segment.
        val dir = context.getExternalFilesDir("VIDEO")!!.absolutePath
        val fileName = Uri.parse(url).lastPathSegment!!

        // The cache is keyed only by file name, so two URLs ending in the same file name share one
        // cached file.
        if (File(dir, fileName).exists())
            callback(File(dir, fileName).absolutePath)
        else {
            // During the download the play button is replaced by the progress layout. Both
            // completion and error restore the play button.
            binding.progressBar.max = 100f
            binding.buttonPlay.visibility = View.GONE
            binding.layoutProgress.visibility = View.VISIBLE
            PRDownloader.download(url.replace("localhost", "192.168.1.51"), dir, fileName)
                .build()
                .setOnProgressListener { progress ->
                    handler {
                        // Computed in Long before dividing, so large byte counts don't overflow.
                        // For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25. An
                        // unknown total (zero or less) shows 0.
                        val value:Long = if (progress.totalBytes > 0) (progress.currentBytes * 100) / progress.totalBytes else 0
                        binding.progressBar.progress = value.toFloat()
                    }
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        binding.buttonPlay.visibility = View.VISIBLE
                        binding.layoutProgress.visibility = View.GONE
                        callback(File(dir, fileName).absolutePath)
                    }

                    override fun onError(error: com.downloader.Error?) {
                        App.toast(context.getString(R.string.download_failed))
                        binding.buttonPlay.visibility = View.VISIBLE
                        binding.layoutProgress.visibility = View.GONE

                    }

                })
        }

    }




    /**
     * Shows a progress dialog, downloads the GIF and starts the GIF wallpaper service. The dialog
     * is dismissed on every outcome.
     */
    fun setWallpaperAsGif(url: String, context: Context) {

        val dialog = DialogProgress(context)
        dialog.show()

        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath
        // A fixed file name means each GIF apply writes to the same path.
        val file = File(dir, "image.gif")

        PRDownloader.download(url, dir, file.name)
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // The path is stored before the service starts, so the pref always names the
                    // GIF that was just downloaded.
                    Prefs.putString("gif_drawable", file.absolutePath)
                    // If starting the service throws, the user sees an error toast instead of a
                    // crash.
                    try {
                        GifWallpaperService.start(context)
                        dialog.dismiss()
                    } catch (e: Exception){
                        App.toast(context.getString(R.string.something_error))
                        dialog.dismiss()
                    }
                }

                override fun onError(error: com.downloader.Error?) {
                    App.toast(context.getString(R.string.something_error))
                    dialog.dismiss()
                }
            })
    }


    /**
     * Saves the file under a public download folder named after the app, shows progress on the
     * row, and registers the file with the media scanner when done.
     */
    fun downloadToInternal(url: String, context: Context, binding: ItemDetailBinding) {

        // The extension is taken from the last dot onward, so ".../sky.jpg" gives ".jpg". A URL
        // with no dot makes lastIndexOf return -1, and substring(-1) throws.
        val format = url.substring(url.lastIndexOf("."))
        val dir = "/storage/emulated/0/download/${context.getString(R.string.app_name)}"
        // A random UUID gives each download its own name, so repeated downloads of the same
        // wallpaper keep separate copies.
        val name = "${UUID.randomUUID()}$format"


         PRDownloader.download(url, dir, name)
             .build()
             .setOnProgressListener { progress ->
                 binding.progressBar.max = 100f
                 binding.layoutProgress.visibility = View.VISIBLE
                 // Uses float math; for example, 512000 of 2048000 bytes gives 25f. An unknown
                 // total leaves the bar where it was.
                 if (progress.totalBytes > 0) binding.progressBar.progress = progress.currentBytes * 100f / progress.totalBytes
             }
             .start(object : OnDownloadListener {
                 override fun onDownloadComplete() {
                     binding.layoutProgress.visibility = View.GONE
                     App.toast(context.getString(R.string.download_success))
                     // Scanning adds the new file to the media store so gallery apps can list it;
                     // the scan result is ignored.
                     MediaScannerConnection.scanFile(
                         context,
                         arrayOf(File(dir, name).absolutePath),
                         null
                     ) { _, _ -> }
                 }

                 override fun onError(error: com.downloader.Error?) {
                     binding.layoutProgress.visibility = View.GONE
                     App.toast(context.getString(R.string.download_failed))
                 }
             })
    }



}
