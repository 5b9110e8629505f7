/*
 * Wraps the category, movie and recently-viewed DAOs and the sync API behind one repository that
 * the UI reads from and writes to. Observed lists come straight from the DAOs as flows. One-shot
 * reads and writes run on Dispatchers.IO. Movie details are fetched from the API only when the
 * stored row lacks them, and are then written back with patchDetails, so observers of that movie
 * get the new values. A per-profile recently-viewed history is kept trimmed to ten entries and
 * mapped back to full movie rows in viewing order.
 */
package com.talrabex.data.repo

import com.talrabex.data.dao.RecentlyViewedMovieDao
import com.talrabex.data.db.CategoryDao
import com.talrabex.data.db.MovieDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.RecentlyViewedMovieEntity
import com.talrabex.data.remote.SyncApi
import com.talrabex.data.remote.dto.StbRequest
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException

class MoviesRepository(
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    private val api: SyncApi,
    private val recentlyViewedMovieDao: RecentlyViewedMovieDao
) {

    companion object {
        private const val TAG = "MoviesRepository"
    }

    // Type 2 = movie categories
    fun movieCategories(): Flow<List<CategoryEntity>> =
        categoryDao.observeByType(2)

    // Fetch all movies regardless of category
    fun allMovies(): Flow<List<MovieEntity>> =
        movieDao.observeAll()

    fun moviesByCategory(localCategoryId: Int): Flow<List<MovieEntity>> =
        movieDao.observeByCategory(localCategoryId)

    fun observeMovie(localMovieId: Int): Flow<MovieEntity?> =
        movieDao.observeByLocalId(localMovieId)

    /**
     * Returns true only when details were fetched and written. It returns false when the movie is
     * missing, already has details, the API returns an empty list, or an HTTP or IO error occurs.
     */
    suspend fun ensureMovieDetailsIfNeeded(localMovieId: Int, stb: StbRequest): Boolean =
        withContext(Dispatchers.IO) {
            val movie = movieDao.getByLocalId(localMovieId) ?: return@withContext false
            // A non-blank plot or a non-blank cast is enough to skip the fetch. For example, a
            // blank plot with a cast of "A, B" counts as having details.
            val hasDetails =
                !movie.plot.isNullOrBlank() ||
                        !movie.cast.isNullOrBlank()

            if (hasDetails) return@withContext false

            val movieId = movie.movie_id?.toString() ?: movie.id.toString()
            try {
                // Only queryId is replaced, so the other fields of the caller's request are sent
                // unchanged.
                val req = stb.copy(queryId = movieId)
                val info = api.getMovieDetail(req).firstOrNull() ?: return@withContext false
                // Prefers movieImage over streamIcon. Missing text fields are stored as empty
                // strings, while rate and rating are passed through as they are.
                val image = info.movieImage ?: info.streamIcon
                movieDao.patchDetails(
                    id = movie.id,
                    movie_image = image.orEmpty(),
                    plot = info.plot.orEmpty(),
                    cast = info.cast.orEmpty(),
                    duration = info.duration.orEmpty(),
                    bitrate = info.bitrate?.toString().orEmpty(),
                    rate = info.rate,
                    rating = info.rating,
                    genre = info.genre.orEmpty()
                )
                true
            } catch (e: HttpException) {
                false
            } catch (e: IOException) {
                false
            }
        }

    /**
     * Writes playback position and duration for the given movie id on the IO dispatcher.
     */
    suspend fun updateMovieProgress(movieId: Int, continueWatch: Int, duration: String) {
        withContext(Dispatchers.IO) {
            movieDao.updateProgress(movieId, continueWatch, duration)
        }
    }

    // ========== RECENTLY VIEWED MOVIES FUNCTIONALITY ==========

    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedMovieEntity>> {
        return recentlyViewedMovieDao.getRecentlyViewedForProfile(profileName)
    }

    suspend fun addToRecentlyViewed(profileName: String, movie: MovieEntity) {
        withContext(Dispatchers.IO) {
            val movieServerId = movie.movie_id?.toString() ?: movie.id.toString()

            // Check if already exists
            val existing = recentlyViewedMovieDao.getRecentlyViewedEntry(profileName, movieServerId)

            // Deleting and reinserting gives the entry a fresh viewedAt, so a movie viewed again
            // returns to the top instead of appearing twice.
            if (existing != null) {
                // Remove and re-add to move to top
                recentlyViewedMovieDao.delete(existing)
            }

            // Add new entry
            val entry = RecentlyViewedMovieEntity(
                profileName = profileName,
                movieServerId = movieServerId,
                movieName = movie.movie_name ?: "Unknown",
                movieIcon = movie.movie_icon,
                categoryServerId = movie.category_server_id,
                viewedAt = System.currentTimeMillis()
            )
            recentlyViewedMovieDao.insertRecentlyViewed(entry)

            // Maintain only 10 most recent
            val count = recentlyViewedMovieDao.getCountForProfile(profileName)
            // Trims after inserting: the DAO keeps the newest 10, so with 11 rows the oldest entry
            // is deleted and 10 remain.
            if (count > 10) {
                recentlyViewedMovieDao.deleteOldestEntries(profileName, 10)
            }
        }
    }

    /**
     * Returns movies in the same order as the given history, dropping entries with no matching
     * movie row.
     */
    suspend fun getRecentlyViewedMovies(recentlyViewed: List<RecentlyViewedMovieEntity>): List<MovieEntity> {
        return withContext(Dispatchers.IO) {
            if (recentlyViewed.isEmpty()) return@withContext emptyList()

            val movieIds = recentlyViewed.map { it.movieServerId }
            val movies = movieDao.getByServerIds(movieIds)

            // Keep the order of the recentlyViewed list
            val moviesMap = movies.associateBy { it.movie_id }
            recentlyViewed.mapNotNull { moviesMap[it.movieServerId] }
        }
    }

    /**
     * A blank query returns an empty list without touching the database.
     */
    suspend fun searchMovies(query: String): List<MovieEntity> = withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()

        // Match the query anywhere in the title
        val searchQuery = "%${query}%"
        movieDao.searchByTitle(searchQuery)
    }

    suspend fun searchMoviesInCategories(query: String, categoryIds: List<Int>): List<MovieEntity> =
        withContext(Dispatchers.IO) {
            // Returns an empty list when the query is blank or no category ids are given.
            if (query.isBlank() || categoryIds.isEmpty()) return@withContext emptyList()

            val searchQuery = "%${query}%"
            movieDao.searchByTitleInCategories(searchQuery, categoryIds)
        }



}
