// Stands in for the content server: POST /Proxy/GetLiveChannels, GetMovieCategories, GetMovieList,
// GeMovieDetail (sic, as the app spells it), GetSeriesCategories, GetSeriesList, GetSeriesDetail,
// all answered from the catalogue and the body's QueryId; also GET /icons/... (a tiny PNG).
package com.talrabex.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class ContentStandIn(private val server: StandInServer) : StandIn {
    private val catalogue get() = server.catalogue

    override fun answer(call: Call): Reply? {
        if (call.path.startsWith("/icons/")) return Reply(200, "image/png", icon(call.path.hashCode()))
        if (!call.path.startsWith("/Proxy/")) return null
        val q = call.field("QueryId")
        val value: Any = when (call.path.removePrefix("/Proxy/")) {
            "GetLiveChannels" -> mapOf("packages" to catalogue.packages.mapIndexed { i, p -> pkg(p, i + 1) })
            "GetMovieCategories" -> catalogue.movieCategories.mapIndexed { i, c -> category(c, i + 1) }
            "GetMovieList" -> catalogue.movies.filter { it.cat == q }.mapIndexed { i, m ->
                mapOf("id" to m.id, "title" to m.title, "catid" to m.cat, "icon" to icon("movie", m.id),
                    "view_order" to i + 1, "stream_url" to media("movie", m.id, "mp4"))
            }
            "GeMovieDetail" -> catalogue.movies.filter { it.id == q }.map(::movieDetail)
            "GetSeriesCategories" -> catalogue.seriesCategories.mapIndexed { i, c -> category(c, i + 1) }
            "GetSeriesList" -> catalogue.series.filter { it.cat == q }.map { s ->
                mapOf("id" to s.id, "title" to s.title, "icon" to icon("series", s.id), "catid" to s.cat,
                    "icon_big" to icon("series-big", s.id), "genre" to s.genre, "plot" to s.plot,
                    "cast" to s.cast, "rating" to s.rating, "director" to s.director, "releaseDate" to s.released)
            }
            "GetSeriesDetail" -> catalogue.series.filter { it.id == q }.flatMap { s ->
                s.episodes().map { e ->
                    mapOf("season_num" to "${e.season}", "episode_num" to "${e.number}",
                        "episode_name" to "${s.title} S${e.season} E${e.number}",
                        "stream_url" to media("series", e.id, "mp4"), "stream_icon" to icon("episode", e.id))
                }
            }
            else -> return null
        }
        return if (call.method == "POST") Reply.json(value) else Reply.text(405, "Method Not Allowed")
    }

    private fun pkg(p: Catalogue.Pkg, order: Int) = mapOf(
        "pkg_id" to p.id, "pkg_name" to p.name, "pkg_type" to p.type, "pkg_icon" to icon("pkg", "${p.id}"),
        "pkg_order" to order, "pkg_parent" to 0,
        "pkg_channels" to p.channels.mapIndexed { i, c ->
            mapOf("stream_id" to c.id, "stream_name" to c.name, "stream_pkg_id" to p.id,
                "stream_icon" to icon("channel", "${c.id}"), "stream_order" to i + 1,
                "stream_url" to media("live", "${c.id}", "ts"))
        })

    private fun category(c: Catalogue.Cat, order: Int) = mapOf(
        "cat_id" to c.id, "cat_name" to c.name, "cat_icon" to icon("cat", c.id), "cat_view_order" to order,
        "sub_cats" to c.subs.orEmpty().mapIndexed { i, s ->
            mapOf("sub_id" to s.id, "sub_name" to s.name, "sub_icon" to icon("cat", s.id), "sub_view_order" to i + 1)
        })

    private fun movieDetail(m: Catalogue.Movie) = mapOf(
        "id" to m.id, "stream_display_name" to m.title, "category_id" to m.cat.toInt(),
        "stream_icon" to icon("movie", m.id), "stream_url" to media("movie", m.id, "mp4"),
        "movie_image" to icon("movie-big", m.id), "genre" to m.genre, "plot" to m.plot, "cast" to m.cast,
        "duration" to "%02d:%02d:00".format(m.minutes / 60, m.minutes % 60),
        "rate" to m.rating / 2, "rating" to m.rating)

    private fun media(type: String, id: String, ext: String) = "${server.origin}$type/${catalogue.user}/${catalogue.pass}/$id.$ext"
    private fun icon(kind: String, id: String) = "${server.origin}icons/$kind/$id.png"

    private fun icon(seed: Int): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, seed and 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
