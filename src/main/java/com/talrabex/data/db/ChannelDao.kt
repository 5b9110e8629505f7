/*
 * Room queries for the channels table: bulk upsert, listings ordered by channel number, lookups by
 * server channelId or localId, counts, paging and name search. Listings are filtered by an integer
 * categoryId. The observe methods return Flows that re-run their query whenever the table changes,
 * while the suspend methods read once.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    /**
     * REPLACE deletes a row that conflicts on a key and inserts the new item, so the stored values
     * come entirely from the new item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ChannelEntity>)

    @Query("SELECT * FROM channels WHERE categoryId = :categoryId ORDER BY num ASC")
    fun observeByCategory(categoryId: Int): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels ORDER BY num ASC")
    fun observeAll(): Flow<List<ChannelEntity>>

    /**
     * Tries the same number as either localId or channelId in one query.
     */
    @Query("SELECT * FROM channels WHERE localId = :id OR channelId = :id LIMIT 1")
    suspend fun getById(id: Int): ChannelEntity?


    @Query("DELETE FROM channels WHERE categoryId = :categoryId")
    suspend fun clearByCategory(categoryId: Int)

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM channels WHERE categoryId IN (:categoryIds)")
    suspend fun clearByCategories(categoryIds: List<Int>)

    @Query("SELECT * FROM channels WHERE channelId = :channelServerId LIMIT 1")
    suspend fun getByChannelId(channelServerId: String): ChannelEntity?

    @Query("SELECT * FROM channels WHERE channelId IN (:channelIds)")
    suspend fun getByChannelIds(channelIds: List<String>): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE channelId = :channelServerId LIMIT 1")
    fun observeByChannelId(channelServerId: String): Flow<ChannelEntity?>

    @Query("SELECT * FROM channels WHERE localId = :id OR channelId = :id LIMIT 1")
    fun observeById(id: Int): Flow<ChannelEntity?>

    @Query("SELECT COUNT(*) FROM channels")
    fun observeCount(): Flow<Int>

    @Query("SELECT * FROM channels ORDER BY localId DESC LIMIT 1")
    fun observeLatestChannel(): Flow<ChannelEntity?>
    
    @Query("SELECT COUNT(*) FROM channels WHERE categoryId = :categoryId")
    suspend fun countByCategory(categoryId: Int): Int
    
    @Query("SELECT COUNT(*) FROM channels WHERE categoryId IN (:categoryIds)")
    fun observeCountByCategories(categoryIds: List<Int>): Flow<Int>
    
    /**
     * Offset paging: page p of size n uses limit n and offset p*n, e.g. page 2 with 50 per page
     * skips 100 rows.
     */
    @Query("SELECT * FROM channels WHERE categoryId = :categoryId ORDER BY num ASC LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginated(categoryId: Int, limit: Int, offset: Int): List<ChannelEntity>
    
    @Query("SELECT * FROM channels ORDER BY num ASC LIMIT :limit OFFSET :offset")
    suspend fun getAllPaginated(limit: Int, offset: Int): List<ChannelEntity>
    
    /**
     * Matches the pattern anywhere in the name, returning at most 20 rows; SQLite LIKE ignores
     * case only for ASCII letters.
     */
    @Query("SELECT * FROM channels WHERE name LIKE '%' || :searchPattern || '%' ORDER BY localId ASC LIMIT 20")
    suspend fun searchByName(searchPattern: String): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE categoryId IN (:categoryIds) AND name LIKE '%' || :searchPattern || '%' ORDER BY localId ASC LIMIT 20")
    suspend fun searchByNameInCategories(searchPattern: String, categoryIds: List<Int>): List<ChannelEntity>
}
