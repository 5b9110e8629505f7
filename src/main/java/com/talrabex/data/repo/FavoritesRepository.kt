/*
 * Stores favorites in one table keyed by a type string and a server id, and joins them to channel,
 * movie and series rows. Writes and one-off checks are suspend calls moved to Dispatchers.IO,
 * while reads return the DAOs' Flows directly. Each joined list combines one type's favorites with
 * the full table of that kind and keeps the rows whose id is among them. The joined lists read the
 * types "live", "movie" and "series", so writes must use those exact strings to appear there.
 */
package com.talrabex.data.repo

import com.talrabex.data.db.ChannelDao
import com.talrabex.data.db.FavoriteDao
import com.talrabex.data.db.MovieDao
import com.talrabex.data.db.SeriesDao
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.FavoriteEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.SeriesEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

class FavoritesRepository(
    private val favoriteDao: FavoriteDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) {
    
    /**
     * Reads the current state and then flips it, returning the new state: true after adding, false
     * after removing. The name and icon are only used on the adding path.
     */
    suspend fun toggleFavorite(
        type: String,
        serverId: String,
        name: String,
        icon: String
    ): Boolean = withContext(Dispatchers.IO) {
        val isFav = favoriteDao.isFavorite(type, serverId)
        if (isFav) {
            favoriteDao.removeFavorite(type, serverId)
            false
        } else {
            favoriteDao.addFavorite(
                FavoriteEntity(
                    favoriteType = type,
                    itemServerId = serverId,
                    itemName = name,
                    itemIcon = icon
                )
            )
            true
        }
    }
    
    suspend fun addFavorite(type: String, serverId: String, name: String, icon: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.addFavorite(
            FavoriteEntity(
                favoriteType = type,
                itemServerId = serverId,
                itemName = name,
                itemIcon = icon
            )
        )
    }
    
    suspend fun removeFavorite(type: String, serverId: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.removeFavorite(type, serverId)
    }
    
    suspend fun isFavorite(type: String, serverId: String): Boolean = withContext(Dispatchers.IO) {
        favoriteDao.isFavorite(type, serverId)
    }
    
    fun isFavoriteFlow(type: String, serverId: String): Flow<Boolean> {
        return favoriteDao.isFavoriteFlow(type, serverId)
    }
    
    fun getFavoriteLiveChannels(): Flow<List<ChannelEntity>> {
        // combine emits once both sources have emitted, then again whenever either emits, so the
        // list follows changes to favorites and to channels.
        return combine(
            favoriteDao.getFavoritesByType("live"),
            channelDao.observeAll()
        ) { favorites, allChannels ->
            val favoriteServerIds = favorites.map { it.itemServerId }.toSet()
            // Ids go into a Set, so duplicate favorites count once. The result keeps observeAll's
            // order, not the order the favorites were added: with favorites 9 and 5 and channels
            // 3, 5 and 9, the result is 5 then 9.
            allChannels.filter { favoriteServerIds.contains(it.channel_id) }
        }
    }
    
    fun getFavoriteMovies(): Flow<List<MovieEntity>> {
        return combine(
            favoriteDao.getFavoritesByType("movie"),
            movieDao.observeAll()
        ) { favorites, allMovies ->
            val favoriteServerIds = favorites.map { it.itemServerId }.toSet()
            // Same matching as the live list, on movie_id.
            allMovies.filter { favoriteServerIds.contains(it.movie_id) }
        }
    }
    
    fun getFavoriteSeries(): Flow<List<SeriesEntity>> {
        return combine(
            favoriteDao.getFavoritesByType("series"),
            seriesDao.observeAll()
        ) { favorites, allSeries ->
            val favoriteServerIds = favorites.map { it.itemServerId }.toSet()
            // Same matching, on series_id.
            allSeries.filter { favoriteServerIds.contains(it.series_id) }
        }
    }
    
    fun getFavoriteEntitiesByType(type: String): Flow<List<FavoriteEntity>> {
        return favoriteDao.getFavoritesByType(type)
    }
    
    fun getAllFavoriteEntities(): Flow<List<FavoriteEntity>> {
        return favoriteDao.getAllFavorites()
    }
    
    fun getFavoritesCountByType(type: String): Flow<Int> {
        return favoriteDao.getFavoritesCountByType(type)
    }
    
    fun getFavoriteServerIds(type: String): Flow<List<String>> {
        return favoriteDao.getFavoriteServerIds(type)
    }
    
    /**
     * Deletes only rows of the given type; other types stay.
     */
    suspend fun clearFavoritesByType(type: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.clearFavoritesByType(type)
    }
    
    suspend fun clearAllFavorites(): Unit = withContext(Dispatchers.IO) {
        favoriteDao.clearAllFavorites()
    }
}
