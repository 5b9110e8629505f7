package com.talrabex.tv.update

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.Button
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors
import com.talrabex.tv.update.AppUpdateManager.DownloadState

/**
 * What [UpdateViewModel]'s state asks for: while its dialog flag is up, the offer of the newer
 * version (Download, its progress, then Install; Later; Ignore); while its message flag is up, the
 * note that the app is up to date (the caller takes the flag down after a delay).
 */
@Composable
fun UpdateDialog(viewModel: UpdateViewModel) {
    val showDialog by viewModel.showUpdateDialog.collectAsState()
    val updateInfo by viewModel.updateInfo.collectAsState()
    val downloadState by viewModel.downloadState.collectAsState()
    val showNoUpdateMessage by viewModel.showNoUpdateMessage.collectAsState()

    val info = updateInfo
    if (showDialog && info != null) {
        val primaryFocus = remember { FocusRequester() }
        LaunchedEffect(Unit) { primaryFocus.requestFocus() }
        BackHandler(onBack = viewModel::laterUpdate)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .width(520.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.verticalGradient(listOf(LunaColors.MidnightPlum, LunaColors.DeepIndigo)))
                    .border(2.dp, LunaColors.VioletIndigo.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
                    .padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                TvText(
                    text = "Update available",
                    style = TvMaterialTheme.typography.headlineSmall,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                TvText(
                    text = "Version ${info.latestVersion} (installed: ${info.currentVersion})",
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White,
                )
                TvText(
                    text = info.releaseNotes,
                    style = TvMaterialTheme.typography.bodyMedium,
                    color = Color.White.copy(alpha = 0.7f),
                )
                when (val state = downloadState) {
                    is DownloadState.Downloading -> TvText("Downloading… ${state.progress}%", color = LunaColors.SoftSky)
                    is DownloadState.Failed -> TvText("Download failed: ${state.message}", color = LunaColors.SeatOrange)
                    else -> Unit
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // One primary button that follows the download: Download, then Install.
                    Button(
                        text = if (downloadState is DownloadState.Downloaded) "Install" else "Download",
                        cornerRadius = 12.dp,
                        onClick = {
                            when (downloadState) {
                                is DownloadState.Downloaded -> viewModel.installUpdate()
                                is DownloadState.Downloading -> Unit
                                else -> viewModel.downloadUpdate()
                            }
                        },
                        modifier = Modifier.focusRequester(primaryFocus),
                    )
                    Button(text = "Later", cornerRadius = 12.dp, onClick = viewModel::laterUpdate)
                    Button(text = "Ignore", cornerRadius = 12.dp, onClick = viewModel::ignoreThisVersion)
                }
            }
        }
    }

    if (showNoUpdateMessage) {
        Box(modifier = Modifier.fillMaxSize().padding(48.dp), contentAlignment = Alignment.BottomCenter) {
            TvText(
                text = "The app is up to date",
                style = TvMaterialTheme.typography.titleMedium,
                color = Color.White,
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(LunaColors.MidnightPlum.copy(alpha = 0.9f))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            )
        }
    }
}
