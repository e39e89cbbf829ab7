/*
 * SQLite helper for favourite.db, whose single table favourite holds one row per ModelLatest.Data,
 * keyed by its id. Each call opens the helper's readable or writable database on demand, and
 * getById reads the columns in the same order as the Data constructor takes them.
 */
package com.teltevex.aa.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.teltevex.aa.model.ModelLatest

/**
 * The favourite wallpapers, stored by id.
 */
class FavouriteDatabase(context: Context) : SQLiteOpenHelper(context, "favourite.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Because id is the INTEGER PRIMARY KEY, a second insert of the same id fails.
        db.execSQL(
            "CREATE TABLE favourite (id INTEGER PRIMARY KEY, image TEXT NOT NULL, " +
                "premium INTEGER NOT NULL, type TEXT NOT NULL, tags TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The stored item; throws NoSuchElementException when the id is not stored. */
    fun getById(id: Int): ModelLatest.Data =
        readableDatabase.query("favourite", arrayOf("id", "image", "premium", "type", "tags"),
            "id = ?", arrayOf(id.toString()), null, null, null).use { cursor ->
            if (!cursor.moveToFirst()) throw NoSuchElementException("favourite $id")
            ModelLatest.Data(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4))
        }

    /** Throws SQLException when the id is already stored. */
    fun insert(data: ModelLatest.Data) {
        writableDatabase.insertOrThrow("favourite", null, ContentValues().apply {
            put("id", data.id)
            put("image", data.image)
            put("premium", data.premium)
            put("type", data.type)
            put("tags", data.tags)
        })
    }

    fun delete(id: Int) {
        // Deleting an id that is not stored removes zero rows and raises nothing.
        writableDatabase.delete("favourite", "id = ?", arrayOf(id.toString()))
    }
}
