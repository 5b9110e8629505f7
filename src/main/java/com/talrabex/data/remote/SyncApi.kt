/*
 * Retrofit suspend endpoints send an StbRequest JSON body by POST to server proxy paths and decode
 * each reply into DTOs for live channels, movies and series. The same request type serves every
 * call, so the fields set inside the body decide what the server returns. Live channels come back
 * as one wrapper object holding packages. Every other call decodes a JSON array.
 */
package com.talrabex.data.remote

import com.talrabex.data.remote.dto.LiveTvResponseDto
import com.talrabex.data.remote.dto.MovieCategoryDto
import com.talrabex.data.remote.dto.MovieInfoDto
import com.talrabex.data.remote.dto.MovieListItemDto
import com.talrabex.data.remote.dto.SeriesCategoryDto
import com.talrabex.data.remote.dto.SeriesEpisodeDto
import com.talrabex.data.remote.dto.SeriesItemDto
import com.talrabex.data.remote.dto.StbRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * رابط Retrofit
 */
interface SyncApi {

    // ─── القنوات المباشرة ───────────────────────────────────
    @POST("Proxy/GetLiveChannels")
    suspend fun getLiveChannels(@Body body: StbRequest): LiveTvResponseDto

    // ─── الأفلام ─────────────────────────────────────────────
    @POST("Proxy/GetMovieCategories")
    suspend fun getMovieCategories(@Body body: StbRequest): List<MovieCategoryDto>

    /**
     * Returns the movie items as a flat array of MovieListItemDto.
     */
    @POST("Proxy/GetMovieList")
    suspend fun getMovieList(@Body body: StbRequest): List<MovieListItemDto>

    /**
     * The detail reply is decoded as an array of MovieInfoDto, not as a single object.
     */
    @POST("Proxy/GeMovieDetail")          // ← الاسم الصحيح مع GE
    suspend fun getMovieDetail(@Body body: StbRequest): List<MovieInfoDto>

    // ─── المسلسلات ───────────────────────────────────────────
    @POST("Proxy/GetSeriesCategories")
    suspend fun getSeriesCategories(@Body body: StbRequest): List<SeriesCategoryDto>

    @POST("Proxy/GetSeriesList")
    suspend fun getSeriesList(@Body body: StbRequest): List<SeriesItemDto>

    /**
     * Series detail decodes into a list of episode records.
     */
    @POST("Proxy/GetSeriesDetail")
    suspend fun getSeriesDetail(@Body body: StbRequest): List<SeriesEpisodeDto>
}
