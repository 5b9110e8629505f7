package com.talrabex.data

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.talrabex.data.db.DbModule
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.repo.LiveTvRepository
import com.talrabex.data.repo.toProgramEntity
import com.talrabex.data.xtream.XtreamEpgItem
import com.talrabex.data.xtream.XtreamUrlParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * JUnit builds a new instance for every test, so each test starts from emptied tables even
     * though the database lives on across tests in one process.
     */
    private val db = DbModule.build(ApplicationProvider.getApplicationContext())
        .also { runBlocking(Dispatchers.IO) { it.clearAllTables() } }
    /**
     * The parse test reads the segments after "live" back as username, password and stream id. The
     * catch-up test takes its host, port and credentials from this same URL.
     */
    private val liveUrl = "http://127.0.0.1:18080/live/user1/pass1/42.ts"

    /**
     * Every channel shares liveUrl, so the catch-up URL built from any of them carries user1,
     * pass1 and the port 18080.
     */
    private fun channel(categoryLocalId: Int, id: String, order: Int) = ChannelEntity(
        category_id = categoryLocalId, category_server_id = "10", channel_id = id, channel_order = order,
        channel_name = "Channel $id", channel_icon = null, channel_url = liveUrl
    )

    @Test
    fun roomRoundTripThroughTheDaosQueries() = runBlocking {
        db.categoryDao().upsertAll(listOf(
            CategoryEntity(category_type = 1, category_id = "10", category_name = "News", category_order = 1),
            CategoryEntity(category_type = 2, category_id = "20", category_name = "Films", category_order = 1),
        ))
        assertEquals(listOf("News"), db.categoryDao().getCategoriesByType(1).map { it.category_name })
        // single() fails the test if server id "10" ended up with more than one local row.
        val newsId = db.categoryDao().getLocalIdsByServerIds(listOf("10")).single()
        // "20" is left out because its category_type is 2 and the query asks for type 1.
        assertEquals(listOf(newsId), db.categoryDao().observeLocalIdsByServerIds(listOf("10", "20"), 1).first())

        // The channels go in out of order, so the expected "42", "43" shows the query sorts by
        // channel_order rather than by insertion.
        db.channelDao().upsertAll(listOf(channel(newsId, "43", 2), channel(newsId, "42", 1)))
        assertEquals(listOf("42", "43"), db.channelDao().observeByCategory(newsId).first().map { it.channel_id })

        // Epoch seconds, the unit of start_time and end_time.
        val now = System.currentTimeMillis() / 1000
        db.programDao().upsertAll(listOf(
            ProgramEntity(channel_id = "42", title = "Before", start_time = now - 7200, end_time = now - 600),
            ProgramEntity(channel_id = "42", title = "Now", start_time = now - 600, end_time = now + 600),
            ProgramEntity(channel_id = "42", title = "Next", start_time = now + 600, end_time = now + 1800),
        ))
        // "Before" ends 600 s before now and "Next" starts 600 s after, so only "Now" spans the
        // instant.
        assertEquals("Now", db.programDao().getCurrentProgram("42", now)?.title)
        assertEquals("Next", db.programDao().getNextProgram("42", now)?.title)

        // Deleting the category cascades to its channels and their programmes.
        db.channelDao().clearByCategory(newsId)
        assertEquals(0, db.programDao().getCountByChannel("42"))
    }

    @Test
    fun xtreamUrlsParseAndBuildTheCatchUpUrl() {
        val live = XtreamUrlParser.parse(liveUrl)!!
        assertEquals("http://127.0.0.1:18080/", live.baseUrl)
        assertEquals(listOf("user1", "pass1", "42", "live"), listOf(live.username, live.password, live.streamId, live.pathType))
        // The parser also takes the whole URL Base64-encoded. NO_WRAP keeps line breaks out of the
        // encoded text.
        val encoded = Base64.encodeToString(liveUrl.toByteArray(), Base64.NO_WRAP)
        assertEquals(live, XtreamUrlParser.parse(encoded))
        assertNull(XtreamUrlParser.parse("not a stream url"))

        val repository = LiveTvRepository(db.categoryDao(), db.channelDao(), db.programDao(), db.recentlyViewedDao())
        // The duration is 1_700_003_600 - 1_700_000_000 = 3600 s. It appears in the timeshift path
        // ahead of the start second.
        val program = ProgramEntity(channel_id = "42", title = "Match", start_time = 1_700_000_000, end_time = 1_700_003_600)
        assertEquals(
            "http://127.0.0.1:18080/timeshift/user1/pass1/3600/1700000000/42.m3u8",
            repository.buildCatchUpUrl(channel(1, "42", 1), program)
        )
    }

    @Test
    fun xtreamEpgItemMapsToAProgram() {
        // EPG titles and descriptions arrive Base64-encoded, and the mapping decodes them.
        fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
        val now = System.currentTimeMillis() / 1000
        val item = XtreamEpgItem(
            id = "1", title = b64("Evening News"), description = b64("Headlines"), startDateTime = null,
            endDateTime = null, startTimestamp = "${now - 60}", stopTimestamp = "${now + 60}",
            hasArchive = 1, archiveDurationMinutes = 120
        )
        val program = item.toProgramEntity("42")!!
        assertEquals(listOf("42", "Evening News", "Headlines"), listOf(program.channel_id, program.title, program.description))
        assertEquals(now - 60 to now + 60, program.start_time to program.end_time)
        assertTrue(program.is_live && program.has_archive && program.archive_duration_minutes == 120)
        // Without a title, or without any start time, the item is dropped.
        assertNull(item.copy(title = null).toProgramEntity("42"))
        assertNull(item.copy(startTimestamp = null).toProgramEntity("42"))
    }
}
