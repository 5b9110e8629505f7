// Stands in for the Xtream panel: GET /player_api.php (get_short_epg, computed around the current
// time from the catalogue's schedules, titles and descriptions Base64 as in the protocol),
// /timeshift/<user>/<pass>/<duration>/<start>/<id>.m3u8 (an HLS playlist) and the media paths
// /live/<user>/<pass>/<id>.ts, /movie/.../<id>.mp4, /series/.../<episode id>.mp4 (some bytes).
// Credentials other than the catalogue's get 401.
package com.talrabex.stubs

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

class XtreamStandIn(private val server: StandInServer) : StandIn {
    private val catalogue get() = server.catalogue
    private val dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
    private val denied get() = Reply.json(mapOf("user_info" to mapOf("auth" to 0)), 401)

    override fun answer(call: Call): Reply? {
        val seg = call.path.trim('/').split('/')
        if (call.path == "/player_api.php") return playerApi(call.query)
        if (seg[0] !in setOf("live", "movie", "series", "timeshift") || seg.size < 4) return null
        if (call.method != "GET" && call.method != "HEAD") return Reply.text(405, "Method Not Allowed")
        if (seg[1] != catalogue.user || seg[2] != catalogue.pass) return denied
        if (seg[0] == "timeshift") return timeshift(seg.drop(3))
        val id = seg[3].substringBefore('.')
        val known = when (seg[0]) {
            "live" -> catalogue.channel(id) != null
            "movie" -> catalogue.movies.any { it.id == id }
            else -> catalogue.episode(id) != null
        }
        return when {
            !known || seg.size != 4 -> Reply.text(404, "Not Found")
            seg[0] == "live" -> Reply(200, "video/mp2t", ts(id.toInt()))
            else -> Reply(200, "video/mp4", mp4(id))
        }
    }

    private fun playerApi(q: Map<String, String>): Reply {
        if (q["username"] != catalogue.user || q["password"] != catalogue.pass) return denied
        return when (q["action"]) {
            null -> Reply.json(mapOf("user_info" to mapOf("username" to catalogue.user, "auth" to 1, "status" to "Active")))
            "get_short_epg" -> {
                val found = catalogue.channel(q["stream_id"]) ?: return Reply.json(mapOf("epg_listings" to emptyList<Any>()))
                val limit = q["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 4
                Reply.json(mapOf("epg_listings" to epg(found.first, found.second, limit, Instant.now().epochSecond)))
            }
            else -> Reply.json(emptyList<Any>())
        }
    }

    /** Three past programmes, the one on now, and the following ones up to [limit] from now on. */
    private fun epg(p: Catalogue.Pkg, c: Catalogue.Channel, limit: Int, now: Long): List<Map<String, Any>> {
        val s = catalogue.schedules.getValue(c.schedule)
        val len = s.slot * 60L
        val current = now / len
        return (current - 3 until current + limit).map { k ->
            val (title, description) = s.shows[((k + c.id) % s.shows.size).toInt()]
            val start = k * len
            val stop = start + len
            val archived = p.archive > 0 && stop <= now && now - stop < p.archive * 60L
            mapOf("id" to "${c.id}$k", "title" to b64(title), "description" to b64(description), "lang" to "en",
                "start" to dateTimeFormat.format(Instant.ofEpochSecond(start)), "end" to dateTimeFormat.format(Instant.ofEpochSecond(stop)),
                "start_timestamp" to "$start", "stop_timestamp" to "$stop",
                "has_archive" to if (archived) 1 else 0, "has_archive_duration" to p.archive)
        }
    }

    /**
     * [rest] = duration, start, then "<id>.m3u8" (the playlist) or "<id>", "<n>.ts" (a segment).
     * Duration is read in seconds, as the app builds it; start as epoch seconds or yyyy-MM-dd:HH-mm.
     */
    private fun timeshift(rest: List<String>): Reply {
        val duration = rest[0].toLongOrNull()?.takeIf { it > 0 }
        val start = rest.getOrNull(1)?.let { it.toLongOrNull() ?: runCatching {
            LocalDateTime.parse(it, DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).toEpochSecond(ZoneOffset.UTC)
        }.getOrNull() }
        val id = rest.getOrNull(2)?.substringBefore('.')
        val pkg = catalogue.channel(id)?.first
        val now = Instant.now().epochSecond
        if (duration == null || start == null || rest.size !in 3..4) return Reply.text(400, "Bad Request")
        if (pkg == null || pkg.archive == 0 || start > now || now - start - duration >= pkg.archive * 60L)
            return Reply.text(404, "Not Found")
        if (rest.size == 4) return Reply(200, "video/mp2t", ts(id!!.toInt() + start.toInt()))
        val segment = maxOf(10L, (duration + 5) / 6)
        val playlist = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
            .append("#EXT-X-TARGETDURATION:$segment\n#EXT-X-MEDIA-SEQUENCE:0\n")
        for (n in 0 until (duration + segment - 1) / segment)
            playlist.append("#EXTINF:${minOf(segment, duration - n * segment)}.0,\n$id/$n.ts\n")
        return Reply.text(200, playlist.append("#EXT-X-ENDLIST\n").toString(), "application/vnd.apple.mpegurl")
    }

    private fun b64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    /** Twenty MPEG-TS packets (sync byte 0x47), the rest derived from [seed]. */
    private fun ts(seed: Int) = ByteArray(188 * 20) { i -> if (i % 188 == 0) 0x47 else (seed + i).toByte() }

    /** An MP4 "ftyp" box, then a "free" box (1032 bytes) naming the item. */
    private fun mp4(id: String) = byteArrayOf(0, 0, 0, 16) + "ftypisom\u0000\u0000\u0002\u0000".toByteArray() +
        byteArrayOf(0, 0, 4, 8) + "free".toByteArray() + "stand-in media $id\n".repeat(64).toByteArray().copyOf(1024)
}
