package com.talrabex.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.RecentlyViewedSeriesEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for recently viewed series.
 */
@Dao
interface RecentlyViewedSeriesDao {

    /**
     * Get recently viewed series for a specific profile.
     * Ordered by viewedAt descending (most recent first).
     */
    @Query("""
        SELECT * FROM recently_viewed_series
        WHERE profileName = :profileName
        ORDER BY viewedAt DESC
    """)
    /**
     * Flow re-emits on every change to the table, newest first.
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedSeriesEntity>>

    /**
     * Get a specific recently viewed entry.
     */
    @Query("""
        SELECT * FROM recently_viewed_series
        WHERE profileName = :profileName AND seriesServerId = :seriesServerId
        LIMIT 1
    """)
    /**
     * Null when this series was never viewed under the profile.
     */
    suspend fun getRecentlyViewedEntry(profileName: String, seriesServerId: String): RecentlyViewedSeriesEntity?

    /**
     * Insert or replace a recently viewed entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentlyViewed(recentlyViewed: RecentlyViewedSeriesEntity)

    /**
     * Delete a recently viewed entry.
     */
    @Delete
    suspend fun delete(recentlyViewed: RecentlyViewedSeriesEntity)

    /**
     * Delete old entries.
     * Keeps only the most recent entries.
     */
    @Query("""
        DELETE FROM recently_viewed_series
        WHERE id IN (
            SELECT id FROM recently_viewed_series
            WHERE profileName = :profileName
            ORDER BY viewedAt DESC
            LIMIT -1 OFFSET :count
        )
    """)
    /**
     * Same trim rule as the other history tables: rows beyond the newest count are deleted, with
     * -1 meaning unbounded.
     */
    suspend fun deleteOldestEntries(profileName: String, count: Int)

    /**
     * Clear all recently viewed for a profile.
     */
    @Query("DELETE FROM recently_viewed_series WHERE profileName = :profileName")
    suspend fun clearForProfile(profileName: String)

    /**
     * Clear all recently viewed series.
     */
    @Query("DELETE FROM recently_viewed_series")
    suspend fun clearAll()

    /**
     * Get count of recently viewed for a profile.
     */
    @Query("SELECT COUNT(*) FROM recently_viewed_series WHERE profileName = :profileName")
    suspend fun getCountForProfile(profileName: String): Int
}
