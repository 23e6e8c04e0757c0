/*
 * Builds and caches one Room database named db-dc, and exposes CardsDao through cardsModel.
 */
package com.belvoto.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [], version = 1, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {

    abstract fun cardsModel(): CardsDao

    companion object {

        @Volatile
        var dbInstance: AppDatabase? = null

        val DB_NAME = "db-dc"

        /**
         * Synchronization together with the volatile field means concurrent first calls build a
         * single database, and using applicationContext avoids holding on to an Activity.
         */
        @Synchronized
        fun getDatabase(context: Context): AppDatabase? {
            if (dbInstance == null) {
                dbInstance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        DB_NAME
                ).build()
            }
            return dbInstance
        }
    }
}
