/*
 * Pulls the live TV, movie and series catalogues from the remote API and mirrors them into the
 * local database, one section after another on the IO dispatcher. Each section runs inside
 * retryOnFailure, so a failing section is retried and then abandoned without stopping the sections
 * after it. Within a section, categories are upserted first with their known local ids reused. A
 * SQL query then rebuilds the map from server category id to local id, and each category's content
 * is cleared and rewritten in batches of 100. The call fails if an exception escapes outside the
 * sections or if all three sections report failure.
 */
package com.talrabex.data.repo

import com.google.gson.GsonBuilder
import com.talrabex.data.db.AppDatabase
import com.talrabex.data.mappers.*
import com.talrabex.data.remote.SyncApi
import com.talrabex.data.remote.dto.StbRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Needs an open AppDatabase and a SyncApi, and syncAll is its only public method.
 */
class SyncRepository(
    private val db: AppDatabase,
    private val api: SyncApi
) {
    companion object {
        private const val MAX_RETRIES = 3
        private const val TAG = "SyncRepository"
    }

    private val logJson = GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()

    /**
     * Runs block up to maxRetries + 1 times (4 with the default) and reports only whether one
     * attempt finished; the block's result is dropped and any other Exception is swallowed.
     * Cancellation is passed on, so a cancelled sync stops instead of running every step.
     */
    private suspend fun <T> retryOnFailure(maxRetries: Int = MAX_RETRIES, block: suspend () -> T): Boolean {
        // With maxRetries 0 the block runs once, and with a negative value it never runs and false
        // is returned.
        repeat(maxRetries + 1) {
            try {
                block()
                return true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // try again until the attempts are used up
            }
        }
        return false
    }

    suspend fun syncAll(
        stbCode: String?,
        stbIdentifier: String?,
        stbModel: String?,
        onProgress: ((String) -> Unit)? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Names the step in progress, and while lists are fetched it includes the server category
        // id.
        var stage = "initializing"
        return@withContext try {
            // Null codes become empty strings and queryId stays null, and later list requests copy
            // this base with only queryId changed.
            val reqBase = StbRequest(stbCode.orEmpty(), stbIdentifier.orEmpty(), stbModel.orEmpty(), null)
            val categoryDao = db.categoryDao()
            val channelDao = db.channelDao()
            val movieDao = db.movieDao()
            val seriesDao = db.seriesDao()
            val episodeDao = db.episodeDao()

            // ===== 1) LIVE TV =====
            stage = "live_channels"
            onProgress?.invoke("Syncing Live TV channels...")
            val liveSuccess = retryOnFailure {
                val live = api.getLiveChannels(reqBase)

                // Categories synced before keep their local ids, so their content is replaced below
                // instead of being added again under new ids.
                val knownLive = categoryDao.getCategoriesByType(1).associate { it.category_id to it.id }
                val liveCats = live.packages.map { it.toLiveCategoryEntity() }
                // Categories not seen before get id 0 here, while known ones keep their existing
                // local id.
                categoryDao.upsertAll(liveCats.map { it.copy(id = knownLive[it.category_id] ?: 0) })

                // The map goes from server category id (as text) to local id and holds every
                // stored type-1 row, including rows kept from earlier syncs.
                val catMap = db.query(
                    "SELECT localId, categoryId FROM categories WHERE type = 1",
                    null
                ).use { c ->
                    buildMap { while (c.moveToNext()) this[c.getString(1)] = c.getInt(0) }
                }

                live.packages.forEach { pkg ->
                    val serverCatId = pkg.categoryId?.toString() ?: "0"
                    // Packages whose category has no local row are skipped, and their channels are
                    // not written.
                    val localCatId = catMap[serverCatId] ?: return@forEach
                    val rawChannels = pkg.categoryChannels ?: emptyList()

                    // Clearing before writing drops channels the server no longer lists, and 250
                    // channels are then written as three upserts of 100, 100 and 50.
                    channelDao.clearByCategories(listOf(localCatId))
                    rawChannels.chunked(100).forEach { batch ->
                        channelDao.upsertAll(
                            batch.map { it.toChannelEntity(localCatId) }
                        )
                    }
                }
            }

            // ===== 2) MOVIES =====
            stage = "movie_categories"
            onProgress?.invoke("Syncing Movies...")
            val moviesSuccess = retryOnFailure {
                val movieCats = api.getMovieCategories(reqBase)

                val top = movieCats.map { it.toVodCategoryEntity() }
                val subs = movieCats.flatMap { mc ->
                    mc.subCats?.map { it.toVodSubCategoryEntity(mc.catId ?: "") } ?: emptyList()
                }
                val knownVod = categoryDao.getCategoriesByType(2).associate { it.category_id to it.id }
                categoryDao.upsertAll((top + subs).map { it.copy(id = knownVod[it.category_id] ?: 0) })

                val vodCatMap = db.query(
                    "SELECT localId, categoryId FROM categories WHERE type = 2",
                    null
                ).use { c ->
                    buildMap { while (c.moveToNext()) this[c.getString(1)] = c.getInt(0) }
                }

                // Makes one list request per type-2 category, subcategories included, so 5 top
                // categories with 10 subcategories cost 15 calls. A failure in any call reruns the
                // whole movies section from its first request.
                vodCatMap.keys.forEach { serverCatId ->
                    stage = "movie_list@$serverCatId"
                    val body = reqBase.copy(queryId = serverCatId)
                    val items = api.getMovieList(body)

                    val localCatId = vodCatMap[serverCatId] ?: return@forEach
                    // Movies synced before keep their local ids and the viewer's progress, so a
                    // sync does not lose where a movie was left.
                    val knownMovies = movieDao.observeByCategory(localCatId).first().associateBy { it.movie_id }
                    movieDao.clearByCategories(listOf(localCatId))
                    items.chunked(100).forEach { batch ->
                        movieDao.upsertAll(batch.map { it.toMovieEntity(localCatId) }.map { movie ->
                            knownMovies[movie.movie_id]?.let {
                                // All other fields come from the server.
                                movie.copy(id = it.id, duration = it.duration, watched = it.watched, continue_watch = it.continue_watch)
                            } ?: movie
                        })
                    }
                }
            }

            // ===== 3) SERIES =====
            stage = "series_categories"
            onProgress?.invoke("Syncing Series...")
            val seriesSuccess = retryOnFailure {
                val seriesCats = api.getSeriesCategories(reqBase)

                val top = seriesCats.map { it.toSeriesCategoryEntity() }
                val subs = seriesCats.flatMap { sc ->
                    sc.subCats?.map { it.toSeriesSubCategoryEntity(sc.catId ?: "") } ?: emptyList()
                }
                val knownSeries = categoryDao.getCategoriesByType(3).associate { it.category_id to it.id }
                categoryDao.upsertAll((top + subs).map { it.copy(id = knownSeries[it.category_id] ?: 0) })

                val seriesCatMap = db.query(
                    "SELECT localId, categoryId FROM categories WHERE type = 3",
                    null
                ).use { c ->
                    buildMap { while (c.moveToNext()) this[c.getString(1)] = c.getInt(0) }
                }

                seriesCatMap.keys.forEach { serverCatId ->
                    stage = "series_list@$serverCatId"
                    val body = reqBase.copy(queryId = serverCatId)
                    val list = api.getSeriesList(body)

                    val localCatId = seriesCatMap[serverCatId] ?: return@forEach
                    // Series synced before keep their local ids, so their episodes (and the
                    // viewer's progress in them) stay with them.
                    val knownRows = seriesDao.observeByCategory(localCatId).first().associateBy { it.series_id }
                    // The same order applies here: the snapshot is taken before the rows are
                    // cleared.
                    seriesDao.clearByCategories(listOf(localCatId))
                    list.chunked(100).forEach { batch ->
                        seriesDao.upsertAll(batch.map { it.toSeriesEntity(localCatId) }.map { series ->
                            knownRows[series.series_id]?.let { series.copy(id = it.id) } ?: series
                        })
                    }
                }
            }

            stage = "completed"
            onProgress?.invoke("Sync completed")
            
            // A partial sync counts as success, so if only live TV succeeds and movies and series
            // fail, the result is still success.
            if (!liveSuccess && !moviesSuccess && !seriesSuccess) {
                return@withContext Result.failure(Exception("All sync categories failed"))
            }
            
            Result.success(Unit)

        } catch (e: Exception) {
            if (e is HttpException) {
                // read the error body of the failed HTTP call
                e.response()?.errorBody()?.string()
            }
            // Reaches here only for exceptions thrown outside the retried sections, such as while
            // obtaining the DAOs, because retryOnFailure swallows the others.
            Result.failure(e)
        }
    }
}
