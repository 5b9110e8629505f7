package com.talrabex.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.RecentlyViewedMovieEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for recently viewed movies.
 */
@Dao
interface RecentlyViewedMovieDao {

    /**
     * Get recently viewed movies for a specific profile.
     * Ordered by viewedAt descending (most recent first).
     */
    @Query("""
        SELECT * FROM recently_viewed_movies
        WHERE profileName = :profileName
        ORDER BY viewedAt DESC
    """)
    /**
     * Flow re-emits on every change to the table, newest first.
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedMovieEntity>>

    /**
     * Get a specific recently viewed entry.
     */
    @Query("""
        SELECT * FROM recently_viewed_movies
        WHERE profileName = :profileName AND movieServerId = :movieServerId
        LIMIT 1
    """)
    /**
     * Null when this movie was never viewed under the profile.
     */
    suspend fun getRecentlyViewedEntry(profileName: String, movieServerId: String): RecentlyViewedMovieEntity?

    /**
     * Insert or replace a recently viewed entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentlyViewed(recentlyViewed: RecentlyViewedMovieEntity)

    /**
     * Delete a recently viewed entry.
     */
    @Delete
    suspend fun delete(recentlyViewed: RecentlyViewedMovieEntity)

    /**
     * Delete old entries.
     * Keeps only the most recent entries.
     */
    @Query("""
        DELETE FROM recently_viewed_movies
        WHERE id IN (
            SELECT id FROM recently_viewed_movies
            WHERE profileName = :profileName
            ORDER BY viewedAt DESC
            LIMIT -1 OFFSET :count
        )
    """)
    /**
     * LIMIT -1 OFFSET count keeps the newest count rows and deletes the rest. Example: 12 rows,
     * count 10 removes the 2 oldest; fewer rows than count deletes nothing.
     */
    suspend fun deleteOldestEntries(profileName: String, count: Int)

    /**
     * Clear all recently viewed for a profile.
     */
    @Query("DELETE FROM recently_viewed_movies WHERE profileName = :profileName")
    suspend fun clearForProfile(profileName: String)

    /**
     * Clear all recently viewed movies.
     */
    @Query("DELETE FROM recently_viewed_movies")
    suspend fun clearAll()

    /**
     * Get count of recently viewed for a profile.
     */
    @Query("SELECT COUNT(*) FROM recently_viewed_movies WHERE profileName = :profileName")
    suspend fun getCountForProfile(profileName: String): Int
}
