/*
 * Room queries for episodes, each tied to a series by seriesLocalId: bulk upsert, clearing,
 * counting and observing one series' episodes, listing its distinct seasons, and updating
 * progress.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.EpisodeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EpisodeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<EpisodeEntity>)

    @Query("DELETE FROM episodes WHERE seriesLocalId = :seriesLocalId")
    suspend fun clearBySeries(seriesLocalId: Int)

    @Query("SELECT count(*) FROM episodes WHERE seriesLocalId = :localSeriesId")
    suspend fun countBySeries(localSeriesId: Int): Int

    /**
     * Emits episodes ordered by season and then by episode number, and re-emits whenever the table
     * changes.
     */
    @Query("SELECT * FROM episodes WHERE seriesLocalId = :seriesLocalId ORDER BY season ASC, episodeNum ASC")
    fun observeBySeries(seriesLocalId: Int): Flow<List<EpisodeEntity>>

    @Query("SELECT DISTINCT season FROM episodes WHERE seriesLocalId = :localSeriesId ORDER BY season ASC")
    fun observeSeasonsForSeries(localSeriesId: Int): Flow<List<String>>

    /**
     * Changes only continueWatch and duration for the episode with that localId; no row changes if
     * the id is unknown.
     */
    @Query("UPDATE episodes SET continueWatch = :continueWatch, duration = :duration WHERE localId = :episodeId")
    suspend fun updateProgress(episodeId: Int, continueWatch: Int, duration: String)
}
