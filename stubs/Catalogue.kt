// The data behind every stand-in (licence, content, Xtream, update): read from stubs/catalogue.json.
package com.talrabex.stubs

import com.google.gson.Gson
import java.io.File

class Catalogue(
    val user: String, val pass: String,
    val packages: List<Pkg>, val schedules: Map<String, Schedule>,
    val movieCategories: List<Cat>, val movies: List<Movie>,
    val seriesCategories: List<Cat>, val series: List<Series>,
    val update: Update,
) {
    class Pkg(val id: Int, val name: String, val type: Int, val archive: Int, val channels: List<Channel>)
    class Channel(val id: Int, val name: String, val schedule: String)
    /** Programmes repeat in order, each [slot] minutes long; a show is [title, description]. */
    class Schedule(val slot: Int, val shows: List<List<String>>)
    class Cat(val id: String, val name: String, val subs: List<Cat>?)
    class Movie(val id: String, val title: String, val cat: String, val genre: String, val plot: String,
                val cast: String, val minutes: Int, val rating: Double)
    class Series(val id: String, val title: String, val cat: String, val genre: String, val plot: String,
                 val cast: String, val director: String, val rating: String, val released: String,
                 val seasons: List<Int>) {
        /** Episode ids: series id, season, two-digit episode number (5001 S1E2 -> 5001102). */
        fun episodes() = seasons.flatMapIndexed { i, count ->
            (1..count).map { e -> Episode("$id${i + 1}${"%02d".format(e)}", i + 1, e) }
        }
    }
    class Episode(val id: String, val season: Int, val number: Int)
    class Update(val latest: Int, val minRequired: String, val releases: List<Release>)
    class Release(val code: Int, val name: String, val notes: String)

    fun channel(id: String?) = packages.flatMap { p -> p.channels.map { p to it } }.find { it.second.id.toString() == id }
    fun episode(id: String?) = series.flatMap { s -> s.episodes().map { s to it } }.find { it.second.id == id }

    companion object {
        fun load(file: File): Catalogue = Gson().fromJson(file.readText(), Catalogue::class.java)
    }
}
