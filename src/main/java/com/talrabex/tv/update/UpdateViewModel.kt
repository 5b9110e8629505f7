/*
 * Holds the screen state for an app update: checking for, offering, downloading and installing a
 * new version. checkForUpdate asks UpdateRepository and, when an update is available, stores its
 * info and raises the dialog flag; downloadUpdate and ignoreThisVersion then act on that stored
 * info. Download progress is set only by mirroring AppUpdateManager's own flow in init, and
 * installUpdate acts only once that mirror reports Downloaded.
 */
package com.talrabex.tv.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.remote.dto.UpdateInfo
import com.talrabex.data.repo.UpdateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel(
    private val updateRepository: UpdateRepository,
    private val appUpdateManager: AppUpdateManager
) : ViewModel() {

    private val _updateInfo = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = _updateInfo.asStateFlow()

    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog.asStateFlow()

    private val _downloadState = MutableStateFlow<AppUpdateManager.DownloadState>(AppUpdateManager.DownloadState.Idle)
    val downloadState: StateFlow<AppUpdateManager.DownloadState> = _downloadState.asStateFlow()

    private val _showNoUpdateMessage = MutableStateFlow(false)
    val showNoUpdateMessage: StateFlow<Boolean> = _showNoUpdateMessage.asStateFlow()

    init {
        // 订阅下载状态
        viewModelScope.launch {
            // This collection runs until viewModelScope is cancelled, so the mirrored state keeps
            // following the manager until the view model is cleared.
            appUpdateManager.downloadState.collect { state ->
                _downloadState.value = state
            }
        }
    }

    /**
     * 检查更新
     * @param forceCheck 是否强制检查
     * @param showNoUpdateMessage 如果没有更新，是否显示"已是最新版本"消息
     */
    fun checkForUpdate(forceCheck: Boolean = false, showNoUpdateMessage: Boolean = false) {
        viewModelScope.launch {
            updateRepository.checkForUpdate(forceCheck)
                .onSuccess { info ->
                    if (info != null) {
                        // A non-null info without an available update changes no flag; only a null
                        // result can raise the no-update message, and only when the caller asked
                        // for it.
                        if (info.isUpdateAvailable) {
                            // 有可用更新
                            _updateInfo.value = info
                            _showUpdateDialog.value = true
                        }
                    } else if (showNoUpdateMessage) {
                        // 没有更新，且应该显示消息
                        _showNoUpdateMessage.value = true
                    }
                }
                .onFailure {
                    // 检查失败时不显示错误
                }
        }
    }

    /**
     * 关闭"已是最新版本"消息
     */
    fun dismissNoUpdateMessage() {
        _showNoUpdateMessage.value = false
    }

    /**
     * 下载更新
     */
    fun downloadUpdate() {
        // Before an update has been found and stored, this call does nothing.
        val info = _updateInfo.value ?: return
        viewModelScope.launch {
            appUpdateManager.downloadUpdate(info)
        }
    }

    /**
     * 安装更新
     */
    fun installUpdate() {
        val state = _downloadState.value
        // In any other download state the call does nothing, so install needs a finished download
        // first.
        if (state is AppUpdateManager.DownloadState.Downloaded) {
            appUpdateManager.installApk(state.file)
        }
    }

    /**
     * 关闭更新对话框
     */
    fun dismissUpdateDialog() {
        _showUpdateDialog.value = false
    }

    /**
     * 忽略此版本
     */
    fun ignoreThisVersion() {
        // With no stored update this returns early and leaves the dialog flag as it is.
        val info = _updateInfo.value ?: return
        updateRepository.ignoreVersion(info.latestVersion)
        _showUpdateDialog.value = false
    }

    /**
     * 稍后提醒
     */
    fun laterUpdate() {
        _showUpdateDialog.value = false
    }

    override fun onCleared() {
        super.onCleared()
        // Lets the manager release its own resources when the view model is cleared.
        appUpdateManager.cleanup()
    }
}
