package com.talrabex.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.RecentlyViewedEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for recently viewed channels.
 */
@Dao
interface RecentlyViewedDao {

    /**
     * Get recently viewed channels for a specific profile.
     * Ordered by viewedAt descending (most recent first).
     */
    @Query("""
        SELECT * FROM recently_viewed
        WHERE profileName = :profileName
        ORDER BY viewedAt DESC
    """)
    /**
     * Flow re-emits on every change to the table, newest first.
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedEntity>>

    /**
     * Get a specific recently viewed entry.
     */
    @Query("""
        SELECT * FROM recently_viewed
        WHERE profileName = :profileName AND channelServerId = :channelServerId
        LIMIT 1
    """)
    /**
     * Null when this channel was never viewed under the profile.
     */
    suspend fun getRecentlyViewedEntry(profileName: String, channelServerId: String): RecentlyViewedEntity?

    /**
     * Insert or replace a recently viewed entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentlyViewed(recentlyViewed: RecentlyViewedEntity)

    /**
     * Delete a recently viewed entry.
     */
    @Delete
    suspend fun delete(recentlyViewed: RecentlyViewedEntity)

    /**
     * Delete old entries.
     * Keeps only the most recent entries.
     */
    @Query("""
        DELETE FROM recently_viewed
        WHERE id IN (
            SELECT id FROM recently_viewed
            WHERE profileName = :profileName
            ORDER BY viewedAt DESC
            LIMIT -1 OFFSET :count
        )
    """)
    /**
     * LIMIT -1 means no limit in SQLite, so this deletes every row after the newest count.
     * Example: 25 rows, count 20 deletes the 5 oldest; count 0 deletes all.
     */
    suspend fun deleteOldestEntries(profileName: String, count: Int)

    /**
     * Clear all recently viewed for a profile.
     */
    @Query("DELETE FROM recently_viewed WHERE profileName = :profileName")
    suspend fun clearForProfile(profileName: String)

    /**
     * Clear all recently viewed.
     */
    @Query("DELETE FROM recently_viewed")
    suspend fun clearAll()

    /**
     * Get count of recently viewed for a profile.
     */
    @Query("SELECT COUNT(*) FROM recently_viewed WHERE profileName = :profileName")
    suspend fun getCountForProfile(profileName: String): Int
}
