/*
 * Declares the Room database: its entity tables, its schema version and abstract DAO getters that
 * Room implements in generated code. A Converters class is registered for type mapping. Each
 * getter hands out the DAO for one table or area of data.
 */
package com.talrabex.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talrabex.data.dao.HiddenCategoryDao
import com.talrabex.data.dao.RecentlyViewedDao
import com.talrabex.data.dao.RecentlyViewedMovieDao
import com.talrabex.data.dao.RecentlyViewedSeriesDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.FavoriteEntity
import com.talrabex.data.model.HiddenCategoryEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.model.RecentlyViewedEntity
import com.talrabex.data.model.RecentlyViewedMovieEntity
import com.talrabex.data.model.RecentlyViewedSeriesEntity
import com.talrabex.data.model.SeriesEntity

/**
 * Room requires the version to be raised when these entities or their columns change; opening an
 * older database without a matching migration fails. exportSchema = false means no schema file is
 * written.
 */
@Database(
    entities = [
        CategoryEntity::class,
        ChannelEntity::class,
        ProgramEntity::class,
        FavoriteEntity::class,
        RecentlyViewedEntity::class,
        RecentlyViewedMovieEntity::class,
        RecentlyViewedSeriesEntity::class,
        HiddenCategoryEntity::class,
        MovieEntity::class,
        SeriesEntity::class,
        EpisodeEntity::class
    ],
    version = 12,
    exportSchema = false
)
/**
 * Registering Converters here makes its mappings available to every entity and DAO in this
 * database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun channelDao(): ChannelDao
    abstract fun programDao(): ProgramDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun recentlyViewedDao(): RecentlyViewedDao
    abstract fun recentlyViewedMovieDao(): RecentlyViewedMovieDao
    abstract fun recentlyViewedSeriesDao(): RecentlyViewedSeriesDao
    abstract fun hiddenCategoryDao(): HiddenCategoryDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun episodeDao(): EpisodeDao
}
