/*
 * Room queries for the movies table: bulk upsert, listings ordered by name, lookups by localId or
 * serverId, counts, title search, progress writes and a partial update of details. Movies belong
 * to categories through an integer categoryId, and several methods take a list of those ids to
 * limit their results.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.MovieEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MovieDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MovieEntity>)

    @Query("SELECT * FROM movies ORDER BY name ASC")
    fun observeAll(): Flow<List<MovieEntity>>

    @Query("SELECT * FROM movies WHERE categoryId = :categoryId ORDER BY name ASC")
    fun observeByCategory(categoryId: Int): Flow<List<MovieEntity>>

    @Query("SELECT * FROM movies WHERE localId = :localId LIMIT 1")
    fun observeByLocalId(localId: Int): Flow<MovieEntity?>

    @Query("SELECT * FROM movies WHERE serverId = :serverId LIMIT 1")
    suspend fun getByServerId(serverId: String): MovieEntity?

    @Query("SELECT * FROM movies WHERE serverId IN (:serverIds)")
    suspend fun getByServerIds(serverIds: List<String>): List<MovieEntity>

    @Query("SELECT * FROM movies WHERE localId = :localId LIMIT 1")
    suspend fun getByLocalId(localId: Int): MovieEntity?

    @Query("SELECT COUNT(*) FROM movies")
    fun observeCount(): Flow<Int>

    /**
     * Re-emits whenever the movies table changes; an empty category list gives 0.
     */
    @Query("SELECT COUNT(*) FROM movies WHERE categoryId IN (:categoryIds)")
    fun observeCountByCategories(categoryIds: List<Int>): Flow<Int>

    @Query("DELETE FROM movies WHERE categoryId IN (:categoryIds)")
    suspend fun clearByCategories(categoryIds: List<Int>)

    /**
     * Matches the title anywhere in the name within the given categories, returning at most 20
     * rows in name order.
     */
    @Query("SELECT * FROM movies WHERE categoryId IN (:categoryIds) AND name LIKE '%' || :searchPattern || '%' ORDER BY name ASC LIMIT 20")
    suspend fun searchByTitleInCategories(searchPattern: String, categoryIds: List<Int>): List<MovieEntity>

    @Query("SELECT * FROM movies WHERE name LIKE '%' || :searchPattern || '%' ORDER BY name ASC LIMIT 20")
    suspend fun searchByTitle(searchPattern: String): List<MovieEntity>

    /**
     * Only continueWatch and duration change; all other columns keep their values.
     */
    @Query("UPDATE movies SET continueWatch = :continueWatch, duration = :duration WHERE localId = :movieId")
    suspend fun updateProgress(movieId: Int, continueWatch: Int, duration: String)

    /**
     * Each text argument overwrites its column only when non-empty, and each Double only when
     * non-null, so missing detail fields keep the stored data. Example: plot "" with rate 7.5
     * keeps the old plot and sets ratings to 7.5. The parameters map to columns as movie_image to
     * poster, cast to castList, rate to ratings and rating to imdbRating.
     */
    @Query("UPDATE movies SET poster = CASE WHEN :movie_image != '' THEN :movie_image ELSE poster END, plot = CASE WHEN :plot != '' THEN :plot ELSE plot END, castList = CASE WHEN :cast != '' THEN :cast ELSE castList END, duration = CASE WHEN :duration != '' THEN :duration ELSE duration END, bitrate = CASE WHEN :bitrate != '' THEN :bitrate ELSE bitrate END, ratings = CASE WHEN :rate IS NOT NULL THEN :rate ELSE ratings END, imdbRating = CASE WHEN :rating IS NOT NULL THEN :rating ELSE imdbRating END, genre = CASE WHEN :genre != '' THEN :genre ELSE genre END WHERE localId = :id")
    suspend fun patchDetails(id: Int, movie_image: String, plot: String, cast: String, duration: String, bitrate: String, rate: Double?, rating: Double?, genre: String)
}
