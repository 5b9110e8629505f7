package com.talrabex.data.mappers

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.data.remote.dto.ChannelDto
import com.talrabex.data.remote.dto.MovieCategoryDto
import com.talrabex.data.remote.dto.MovieInfoDto
import com.talrabex.data.remote.dto.MovieListItemDto
import com.talrabex.data.remote.dto.MovieSubCategoryDto
import com.talrabex.data.remote.dto.PackageDto
import com.talrabex.data.remote.dto.SeriesCategoryDto
import com.talrabex.data.remote.dto.SeriesEpisodeDto
import com.talrabex.data.remote.dto.SeriesItemDto
import com.talrabex.data.remote.dto.SeriesSubCategoryDto

// ═══════════════════════════════════════════════════════════════════
// Server DTO → Room Entity Mappers
// ═══════════════════════════════════════════════════════════════════

// ── Live TV Category ──────────────────────────────────────────────────────
fun PackageDto.toLiveCategoryEntity(): CategoryEntity = CategoryEntity(
    category_type = 1,
    category_id   = (categoryId ?: 0).toString(),
    category_name = categoryName ?: "",
    category_order = categoryOrder ?: 0
)

// ── VOD Category ──────────────────────────────────────────────────────────
fun MovieCategoryDto.toVodCategoryEntity(): CategoryEntity = CategoryEntity(
    category_type  = 2,
    category_id    = catId ?: "",
    category_name  = catName ?: "",
    category_order = catOrder ?: 0
)

// ── VOD Sub-Category ──────────────────────────────────────────────────────
fun MovieSubCategoryDto.toVodSubCategoryEntity(parentCatId: String): CategoryEntity =
    CategoryEntity(
        category_type  = 2,
        category_id    = subId ?: "",
        category_name  = subName ?: "",
        category_order = subOrder ?: 0
    )

// ── Series Category ───────────────────────────────────────────────────────
fun SeriesCategoryDto.toSeriesCategoryEntity(): CategoryEntity = CategoryEntity(
    category_type  = 3,
    category_id    = catId ?: "",
    category_name  = catName ?: "",
    category_order = catOrder ?: 0
)

// ── Series Sub-Category ───────────────────────────────────────────────────
fun SeriesSubCategoryDto.toSeriesSubCategoryEntity(parentCatId: String): CategoryEntity =
    CategoryEntity(
        category_type  = 3,
        category_id    = subId ?: "",
        category_name  = subName ?: "",
        category_order = subOrder ?: 0
    )

// ── Channel ───────────────────────────────────────────────────────────────
fun ChannelDto.toChannelEntity(localCategoryId: Int): ChannelEntity = ChannelEntity(
    category_id        = localCategoryId,
    category_server_id = (categoryId ?: 0).toString(),
    channel_id         = (streamId ?: 0).toString(),
    channel_order      = streamOrder ?: 0,
    channel_name       = streamName ?: "",
    channel_icon       = streamIcon,
    channel_url        = streamUrl ?: ""
)

// ── Movie (List level) ────────────────────────────────────────────────────
fun MovieListItemDto.toMovieEntity(localCategoryId: Int): MovieEntity = MovieEntity(
    category_id        = localCategoryId,
    category_server_id = catId ?: "",
    movie_id           = id ?: "",
    movie_order        = viewOrder ?: 0,
    movie_name         = title ?: "",
    movie_icon         = icon,
    movie_url          = streamUrl ?: "",
    movie_image        = null,
    genre              = null,
    plot               = null,
    cast               = null,
    duration           = null,
    bitrate            = null,
    rate               = null,
    rating             = null,
    continue_watch     = null
)

// ── Movie Detail enrichment: Apply DTO onto existing Entity ───────────────
fun MovieInfoDto.patchMovieDetail(target: MovieEntity): MovieEntity =
    target.copy(
        movie_image = movieImage ?: target.movie_image,
        genre       = genre      ?: target.genre,
        plot        = plot       ?: target.plot,
        cast        = cast       ?: target.cast,
        duration    = duration   ?: target.duration,
        bitrate     = bitrate?.toString() ?: target.bitrate,
        rate        = rate       ?: target.rate,
        rating      = rating     ?: target.rating
    )

// ── Series (List level) ───────────────────────────────────────────────────
fun SeriesItemDto.toSeriesEntity(localCategoryId: Int): SeriesEntity = SeriesEntity(
    category_id        = localCategoryId,
    category_server_id = catId ?: "",
    series_id          = id ?: "",
    series_order       = 0,
    series_name        = title ?: "",
    series_icon        = icon,
    series_image       = iconBig,
    genre              = genre,
    plot               = plot,
    cast               = cast,
    director           = director,
    duration           = null,
    rating             = rating
)

// ── Episode ───────────────────────────────────────────────────────────────
fun SeriesEpisodeDto.toEpisodeEntity(
    localSeriesId: Int,
    seriesServerId: String
): EpisodeEntity = EpisodeEntity(
    series_id     = localSeriesId,
    series_server_id = seriesServerId,
    season_number = seasonNumber ?: "0",
    episode_number = episodeNumber ?: "0",
    episode_name  = episodeName ?: "",
    episode_icon  = streamIcon,
    episode_image = null,
    episode_url   = streamUrl ?: ""
)
