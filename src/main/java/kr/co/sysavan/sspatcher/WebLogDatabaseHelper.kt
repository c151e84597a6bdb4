/*
 * Opens the SQLite database ssweblog.db and creates its one weblog table with two text columns,
 * _status and _data. When the schema version rises, onUpgrade drops the table and recreates it
 * empty, so every stored row is lost.
 */
package kr.co.sysavan.sspatcher

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class WebLogDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "ssweblog.db"
        const val TABLE_NAME = "weblog"
    }

    override fun onCreate(db: SQLiteDatabase) {
        val CREATE_WEBLOG_TABLE =
            String.format("CREATE TABLE %s ( _status TEXT, _data TEXT );", TABLE_NAME)
        db.execSQL(CREATE_WEBLOG_TABLE)
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }
}
