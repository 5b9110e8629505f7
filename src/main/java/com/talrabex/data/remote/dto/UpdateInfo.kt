/*
 * Bundles the current and latest version details with download metadata in one immutable value.
 */
package com.talrabex.data.remote.dto

// ============================================================
// UpdateInfo — 更新信息聚合模型
// ============================================================

data class UpdateInfo(
    val currentVersion: String,
    val currentVersionCode: Int,
    val latestVersion: String,
    val latestVersionCode: Int,
    val downloadUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean,
    val fileSize: Long,
    val checksum: String?
) {
    /**
     * Compares only the integer codes, never the version strings: current 41 and latest 42 give
     * true, while equal codes give false even if the names differ.
     */
    val isUpdateAvailable: Boolean get() = latestVersionCode > currentVersionCode
}
