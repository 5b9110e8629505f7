package com.talrabex.data.db

import android.content.Context
import androidx.room.Room

/**
 * Builds the app's one Room database; every caller in the process gets the same instance.
 */
object DbModule {
    /**
     * Volatile so a thread that skips the lock still sees an instance written by another thread.
     */
    @Volatile
    private var instance: AppDatabase? = null

    fun build(context: Context): AppDatabase =
        instance ?: synchronized(this) {
            // Checked again inside the lock so two racing callers never build two databases.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "luna.db")
                .build()
                .also { instance = it }
        }
}
