/*
 * Works out whether a newer app build is available by combining a remote update endpoint, stored
 * update preferences and the installed package's version. checkForUpdate limits checks to one per
 * 24 hours unless forced. It records the check time after the API call, validates the response,
 * compares version codes and filters out a version the user chose to ignore. ignoreVersion and
 * clearIgnoredVersion write the same preference that filter reads, and checkForUpdateFlow runs one
 * check on the IO dispatcher.
 */
package com.talrabex.data.repo

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.talrabex.data.UpdatePrefs
import com.talrabex.data.remote.UpdateApi
import com.talrabex.data.remote.dto.UpdateInfo
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class UpdateRepository(
    private val context: Context,
    private val updateApi: UpdateApi,
    private val updatePrefs: UpdatePrefs
) {
    private val packageManager: PackageManager = context.packageManager

    /**
     * Success(null) means there is nothing to offer: the check was throttled, the app is up to
     * date, or the version is ignored. Any exception, including one from the API call, becomes a
     * failure.
     */
    suspend fun checkForUpdate(forceCheck: Boolean = false): Result<UpdateInfo?> {
        return try {
            // Check if we should skip based on last check time
            if (!forceCheck && !shouldCheckForUpdate()) {
                // The check time is stored only after the API call returns. A call that throws
                // leaves it unchanged, so the next check is not throttled, while a response that
                // later fails validation still counts as a check.
                return Result.success(null)
            }

            // Make API call
            val response = updateApi.checkForUpdate()

            // Update last check time
            updatePrefs.lastUpdateCheckTime = System.currentTimeMillis()

            // Validate response contract
            if (response.latestVersionCode == null) {
                return Result.failure(Exception(response.statusMessage ?: "Invalid response"))
            }

            if (response.downloadUrl.isNullOrBlank()) {
                return Result.failure(Exception(response.statusMessage ?: "Invalid response"))
            }

            val currentVersionCode = getCurrentVersionCode()
            val currentVersion = getCurrentVersion()
            // The null check above lets this nullable field be used as a plain number.
            val latestVersionCode = response.latestVersionCode

            // Check if current version is already up to date
            if (latestVersionCode <= currentVersionCode) {
                // For example, installed 12 and latest 12 gives null, while latest 13 goes on to
                // the ignore check.
                return Result.success(null)
            }

            // Check if user has ignored this version
            val ignoredVersion = updatePrefs.ignoredVersion
            // The ignore rule matches the version name string, not the code, and a forced check
            // shows even an ignored version.
            if (ignoredVersion != null && ignoredVersion == response.latestVersion && !forceCheck) {
                return Result.success(null)
            }

            // Create UpdateInfo object
            val updateInfo = UpdateInfo(
                currentVersion = currentVersion,
                currentVersionCode = currentVersionCode,
                latestVersion = response.latestVersion ?: "Unknown",
                latestVersionCode = latestVersionCode,
                downloadUrl = response.downloadUrl ?: "",
                releaseNotes = response.releaseNotes ?: "No release notes available",
                forceUpdate = response.forceUpdate,
                fileSize = response.fileSize ?: 0L,
                checksum = response.checksum
            )

            Result.success(updateInfo)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Each collection makes one checkForUpdate call and emits exactly one result.
     */
    fun checkForUpdateFlow(forceCheck: Boolean = false): Flow<Result<UpdateInfo?>> = flow {
        emit(checkForUpdate(forceCheck))
    }.flowOn(Dispatchers.IO)

    private fun shouldCheckForUpdate(): Boolean {
        val lastCheckTime = updatePrefs.lastUpdateCheckTime
        val currentTime = System.currentTimeMillis()
        val checkInterval = TimeUnit.HOURS.toMillis(24) // Check every 24 hours

        // For example, a check 23 hours ago returns false, and one 24 or more hours ago returns
        // true.
        return (currentTime - lastCheckTime) >= checkInterval
    }

    fun ignoreVersion(version: String) {
        updatePrefs.ignoredVersion = version
    }

    fun clearIgnoredVersion() {
        updatePrefs.clearIgnoredVersion()
    }

    fun getCurrentVersion(): String {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                packageManager.getPackageInfo(context.packageName, 0)
            }
            packageInfo.versionName ?: "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

    fun getCurrentVersionCode(): Int {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                packageManager.getPackageInfo(context.packageName, 0)
            }
            // The long version code is narrowed to Int. The fallback of 0 makes any positive
            // latest code count as newer.
            packageInfo.longVersionCode.toInt()
        } catch (e: Exception) {
            0
        }
    }
}
