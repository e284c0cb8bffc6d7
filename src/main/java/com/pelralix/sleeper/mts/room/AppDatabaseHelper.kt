/*
 * Holds one process-wide Room database file named "daily", built on the first getInstance call.
 */
package com.pelralix.sleeper.mts.room

import android.content.Context
import androidx.room.Room

class AppDatabaseHelper(context: Context) {
    val appDataBase = Room.databaseBuilder(context, AppDatabase::class.java, "daily").build()

    companion object {
        @Volatile
        var INSTANCE: AppDatabaseHelper? = null

        // Uses the application context rather than the one passed in. The inner null check inside
        // the lock keeps two threads from both building the database.
        fun getInstance(context: Context): AppDatabaseHelper =
                INSTANCE ?: synchronized(AppDatabaseHelper::class) {
                    INSTANCE ?: AppDatabaseHelper(context.applicationContext).also {
                        INSTANCE = it
                    }
                }
    }

}
