package com.talrabex.tv

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The sync, through the app's SyncManager, SyncRepository and SyncApi against the stand-in. */
class SyncTest : AppTest() {
    private val container by lazy { AppContainer(context) }

    private fun fullSync(progress: MutableList<String>) = runBlocking {
        container.syncManager.runFullSync("ABC123", "TESTDEVICE01", "AndroidTV") { progress += it }
    }

    private fun categories(type: Int) = runBlocking { container.database.categoryDao().getCategoriesByType(type) }

    @Test
    fun fullSyncFillsTheDatabase() = runBlocking {
        val progress = mutableListOf<String>()
        assertTrue(fullSync(progress).isSuccess)
        assertEquals(listOf("Syncing Live TV channels...", "Syncing Movies...", "Syncing Series...", "Sync completed"), progress)

        assertEquals(setOf("News", "Sports", "Kids"), categories(1).map { it.category_name }.toSet())
        assertEquals(5, categories(2).size)
        assertEquals(3, categories(3).size)
        val kids = categories(1).single { it.category_name == "Kids" }
        val kidsChannels = container.liveTvRepository.channelsByCategory(kids.id).first()
        assertEquals(listOf("Cartoon Corner", "Little Learners", "Family Fun", "Bedtime Stories"), kidsChannels.map { it.channel_name })
        assertEquals(5, container.moviesRepository.allMovies().first().size)
        assertEquals(3, container.seriesRepository.allSeries().first().size)

        // Syncing again (every start does) replaces the catalogue instead of adding it twice, and
        // keeps where a movie was left and which series its episodes belong to.
        val movieDao = container.database.movieDao()
        val movie = container.moviesRepository.allMovies().first().first()
        movieDao.updateProgress(movie.id, 65, "1:30:00")
        val series = container.database.seriesDao().getByServerId("5001")!!
        assertTrue(fullSync(mutableListOf()).isSuccess)
        assertEquals(3, categories(1).size)
        assertEquals(10, container.liveTvRepository.allChannels().first().size)
        assertEquals(5, container.moviesRepository.allMovies().first().size)
        assertEquals(65, movieDao.getByLocalId(movie.id)?.continue_watch)
        assertEquals(series.id, container.database.seriesDao().getByServerId("5001")!!.id)
    }

    @Test
    fun aFailingPartLeavesTheOthers() = runBlocking {
        server.failingPaths = setOf("/Proxy/GetMovie")
        assertTrue(fullSync(mutableListOf()).isSuccess)
        assertEquals(3, categories(1).size)
        assertEquals(0, categories(2).size)
        assertEquals(3, container.seriesRepository.allSeries().first().size)

        server.failingPaths = setOf("/Proxy/")
        assertTrue(fullSync(mutableListOf()).isFailure)
    }
}
