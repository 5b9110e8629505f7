/*
 * Room queries over the programs table, where each program has a channelServerId and Long start
 * and end times. The queries find the program airing now, the next one, programs within a time
 * window and past catch-up programs, for one channel or for several. deleteOldPrograms removes
 * programs that have ended.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.ProgramEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProgramDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ProgramEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ProgramEntity>)
    
    /**
     * A program is current when start <= time < end; because end is exclusive, two back-to-back
     * programs never both match. With overlaps, the latest start wins. end is quoted because END
     * is an SQL keyword.
     */
    @Query("SELECT * FROM programs WHERE channelServerId = :channelId AND start <= :currentTime AND `end` > :currentTime ORDER BY start DESC LIMIT 1")
    suspend fun getCurrentProgram(channelId: String, currentTime: Long): ProgramEntity?

    @Query("SELECT * FROM programs WHERE channelServerId = :channelId AND start <= :currentTime AND `end` > :currentTime ORDER BY start DESC LIMIT 1")
    fun observeCurrentProgram(channelId: String, currentTime: Long): Flow<ProgramEntity?>
    
    /**
     * Returns every current program of the given channels, in no set order, and more than one per
     * channel if their times overlap.
     */
    @Query("SELECT * FROM programs WHERE channelServerId IN (:channelIds) AND start <= :currentTime AND `end` > :currentTime")
    suspend fun getCurrentProgramsForChannels(channelIds: List<String>, currentTime: Long): List<ProgramEntity>
    
    @Query("""
        SELECT * FROM programs 
        WHERE channelServerId = :channelId 
        AND start > :currentTime 
        ORDER BY start ASC 
        LIMIT 1
    """)
    suspend fun getNextProgram(channelId: String, currentTime: Long): ProgramEntity?
    
    @Query("""
        SELECT * FROM programs 
        WHERE channelServerId IN (:channelIds) 
        AND start > :currentTime 
        AND id IN (
            SELECT MIN(id) FROM programs 
            WHERE channelServerId IN (:channelIds) AND start > :currentTime
            GROUP BY channelServerId
        )
    """)
    /**
     * For each channel keeps the future program with the smallest id, which need not be the one
     * with the earliest start; channels with no future program are left out.
     */
    suspend fun getNextProgramsForChannels(channelIds: List<String>, currentTime: Long): List<ProgramEntity>
    
    /**
     * Keeps programs whose start falls within startTime to endTime, both inclusive; a program that
     * began before startTime is excluded even if it is still airing.
     */
    @Query("SELECT * FROM programs WHERE channelServerId = :channelId AND start >= :startTime AND start <= :endTime ORDER BY start ASC")
    suspend fun getProgramsByTimeRange(channelId: String, startTime: Long, endTime: Long): List<ProgramEntity>
    
    @Query("SELECT * FROM programs WHERE channelServerId IN (:channelIds) AND start >= :startTime AND start <= :endTime ORDER BY channelServerId, start ASC")
    suspend fun getProgramsForChannelsByTimeRange(channelIds: List<String>, startTime: Long, endTime: Long): List<ProgramEntity>
    
    /**
     * Returns only finished programs (end <= currentTime) that are flagged for catch-up, newest
     * first and at most limit rows.
     */
    @Query("SELECT * FROM programs WHERE catchUp = 1 AND channelServerId = :channelId AND `end` <= :currentTime ORDER BY start DESC LIMIT :limit")
    suspend fun getCatchUpPrograms(channelId: String, currentTime: Long, limit: Int = 50): List<ProgramEntity>
    
    @Query("SELECT * FROM programs WHERE catchUp = 1 AND `end` <= :currentTime ORDER BY start DESC LIMIT :limit")
    suspend fun getAllCatchUpPrograms(currentTime: Long, limit: Int = 100): List<ProgramEntity>
    
    @Query("SELECT * FROM programs WHERE catchUp = 1 AND `end` <= :currentTime ORDER BY start DESC LIMIT :limit")
    fun observeAllCatchUpPrograms(currentTime: Long, limit: Int = 100): Flow<List<ProgramEntity>>
    
    /**
     * Deletes programs that ended before olderThan; a program ending exactly at olderThan is kept.
     */
    @Query("DELETE FROM programs WHERE `end` < :olderThan")
    suspend fun deleteOldPrograms(olderThan: Long)
    
    @Query("SELECT COUNT(*) FROM programs WHERE channelServerId = :channelId")
    suspend fun getCountByChannel(channelId: String): Int
}
