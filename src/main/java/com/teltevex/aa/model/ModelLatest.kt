/*
 * Each Data is Parcelable, so a whole ArrayList of them can travel in an Intent extra, as when
 * AdapterLatest passes the list to ActivityDetail.
 */
package com.teltevex.aa.model

import android.os.Parcel
import android.os.Parcelable

/** One page of wallpapers from the server. */
data class ModelLatest(
    var last_page: Int = 0,
    var data: ArrayList<Data> = arrayListOf()
) {
    data class Data(
        var id: Int = 0,
        var image: String = "",
        var premium: Int = 0,
        var type: String = "",
        var tags: String = ""
    ) : Parcelable {

        /**
         * The writes must stay in the order createFromParcel reads them: int, string, int, string,
         * string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(image)
            parcel.writeInt(premium)
            parcel.writeString(type)
            parcel.writeString(tags)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * writeToParcel writes only non-null strings, because the fields are non-null, so the
             * !! reads hold for parcels it produced.
             */
            override fun createFromParcel(parcel: Parcel) =
                Data(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Data>(size)
        }
    }
}
