/*
 * Room queries for the favorites table, where a favorite is identified by a string type plus a
 * serverId, and lists come back in position order. Flow variants re-emit on every table change,
 * while suspend variants answer once.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.FavoriteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY position")
    fun getAllFavorites(): Flow<List<FavoriteEntity>>
    
    @Query("SELECT * FROM favorites WHERE type = :type ORDER BY position")
    fun getFavoritesByType(type: String): Flow<List<FavoriteEntity>>
    
    /**
     * Returns null when the item is not a favorite.
     */
    @Query("SELECT * FROM favorites WHERE type = :type AND serverId = :serverId LIMIT 1")
    suspend fun getFavorite(type: String, serverId: String): FavoriteEntity?
    
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE type = :type AND serverId = :serverId)")
    suspend fun isFavorite(type: String, serverId: String): Boolean
    
    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE type = :type AND serverId = :serverId)")
    fun isFavoriteFlow(type: String, serverId: String): Flow<Boolean>
    
    @Query("SELECT COUNT(*) FROM favorites WHERE type = :type")
    fun getFavoritesCountByType(type: String): Flow<Int>
    
    @Query("SELECT serverId FROM favorites WHERE type = :type")
    fun getFavoriteServerIds(type: String): Flow<List<String>>
    
    /**
     * REPLACE lets re-adding an existing favorite overwrite it instead of failing on a key
     * conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addFavorite(favorite: FavoriteEntity)
    
    /**
     * Matches the primary key of the passed entity; removeFavorite deletes by type and serverId
     * instead.
     */
    @Delete
    suspend fun deleteFavorite(favorite: FavoriteEntity)
    
    @Query("DELETE FROM favorites WHERE type = :type AND serverId = :serverId")
    suspend fun removeFavorite(type: String, serverId: String)
    
    @Query("DELETE FROM favorites WHERE type = :type")
    suspend fun clearFavoritesByType(type: String)
    
    /**
     * Removes favorites of every type.
     */
    @Query("DELETE FROM favorites")
    suspend fun clearAllFavorites()
}
