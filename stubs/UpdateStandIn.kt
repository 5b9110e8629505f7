// Stands in for the update server: POST /Proxy/CheckAppUpdate (and GET /Proxy/AppVersion) answer
// with the release for server.latestVersionCode; GET /updates/app-<name>.apk serves that release's
// payload (a small zip generated from the version), whose size and SHA-256 the check reports.
package com.talrabex.stubs

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UpdateStandIn(private val server: StandInServer) : StandIn {
    private val update get() = server.catalogue.update

    override fun answer(call: Call): Reply? = when (call.path) {
        "/Proxy/CheckAppUpdate" -> if (call.method == "POST") check() else Reply.text(405, "Method Not Allowed")
        "/Proxy/AppVersion" -> if (call.method == "GET") check() else Reply.text(405, "Method Not Allowed")
        else -> if (!call.path.startsWith("/updates/")) null else {
            val release = (update.releases + release(server.latestVersionCode))
                .find { "/updates/${file(it)}" == call.path }
            if (release == null) Reply.text(404, "Not Found") else Reply(200, "application/vnd.android.package-archive", apk(release))
        }
    }

    private fun release(code: Int) = update.releases.find { it.code == code } ?: Catalogue.Release(code, "$code", "")
    private fun file(r: Catalogue.Release) = "app-${r.name}.apk"

    private fun check(): Reply {
        val r = release(server.latestVersionCode)
        val bytes = apk(r)
        return Reply.json(mapOf(
            "statusCode" to 200, "statusMessage" to "Success", "latestVersion" to r.name,
            "latestVersionCode" to r.code, "downloadUrl" to "${server.origin}updates/${file(r)}",
            "releaseNotes" to r.notes, "forceUpdate" to false, "minRequiredVersion" to update.minRequired,
            "fileSize" to bytes.size.toLong(), "enabled" to true,
            "checksum" to MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }))
    }

    /** A zip (as an APK is) holding the version; fixed entry times keep the bytes stable. */
    private fun apk(r: Catalogue.Release): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("version.txt").apply { time = 315532800000L })
            zip.write("versionCode=${r.code}\nversionName=${r.name}\n${r.notes}\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }
}
