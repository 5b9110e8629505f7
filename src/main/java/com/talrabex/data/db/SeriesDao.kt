/*
 * Room queries for the series table, laid out like the movie queries: bulk upsert, listings
 * ordered by name, lookups by localId or serverId, counts and title search, limited by lists of
 * integer categoryId values.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.SeriesEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesDao {
    /**
     * REPLACE overwrites a conflicting row entirely with the new item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<SeriesEntity>)

    @Query("SELECT * FROM series ORDER BY name ASC")
    fun observeAll(): Flow<List<SeriesEntity>>

    @Query("SELECT * FROM series WHERE categoryId = :categoryId ORDER BY name ASC")
    fun observeByCategory(categoryId: Int): Flow<List<SeriesEntity>>

    @Query("SELECT * FROM series WHERE localId = :localId LIMIT 1")
    fun observeByLocalId(localId: Int): Flow<SeriesEntity?>

    /**
     * Returns null when no series has that serverId.
     */
    @Query("SELECT * FROM series WHERE serverId = :serverId LIMIT 1")
    suspend fun getByServerId(serverId: String): SeriesEntity?

    @Query("SELECT * FROM series WHERE serverId IN (:serverIds)")
    suspend fun getByServerIds(serverIds: List<String>): List<SeriesEntity>

    @Query("SELECT COUNT(*) FROM series")
    fun observeCount(): Flow<Int>

    /**
     * Re-emits whenever the series table changes; an empty category list gives 0.
     */
    @Query("SELECT COUNT(*) FROM series WHERE categoryId IN (:categoryIds)")
    fun observeCountByCategories(categoryIds: List<Int>): Flow<Int>

    /**
     * Deletes every series in the given categories; an empty list deletes nothing.
     */
    @Query("DELETE FROM series WHERE categoryId IN (:categoryIds)")
    suspend fun clearByCategories(categoryIds: List<Int>)

    @Query("SELECT * FROM series WHERE categoryId IN (:categoryIds) AND name LIKE '%' || :searchPattern || '%' ORDER BY name ASC LIMIT 20")
    suspend fun searchByTitleInCategories(searchPattern: String, categoryIds: List<Int>): List<SeriesEntity>

    /**
     * Searches all categories and returns the first 20 matches by name.
     */
    @Query("SELECT * FROM series WHERE name LIKE '%' || :searchPattern || '%' ORDER BY name ASC LIMIT 20")
    suspend fun searchByTitle(searchPattern: String): List<SeriesEntity>
}
