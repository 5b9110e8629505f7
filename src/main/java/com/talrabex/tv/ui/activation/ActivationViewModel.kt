/*
 * Holds the activation screen's state in one StateFlow and turns a typed or saved code into a
 * repository activation call. Call init first to supply the device id and model, because both
 * activate paths stop with an error while the device id is blank. onCodeChange replaces the code
 * and clears any error, activate checks the typed code, and activateSilently uses a code passed in
 * by the caller. Each activation runs in viewModelScope, shows loading, then records either
 * success with a message or failure with an error.
 */
package com.talrabex.tv.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.tv.auth.ActivateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ActivationViewModel(
    private val repo: ActivateRepository
) : ViewModel() {
    private val _ui = MutableStateFlow(ActivationState())
    val ui: StateFlow<ActivationState> = _ui

    fun init(deviceId: String, model: String) {
        _ui.value = _ui.value.copy(deviceId = deviceId, model = model)
    }

    fun onCodeChange(value: String) {
        _ui.value = _ui.value.copy(code = value, error = null)
    }

    fun activate(queryId: String? = null) {
        val state = _ui.value
        if (state.code.isBlank()) {
            _ui.value = state.copy(error = "Enter activation code")
            return
        }
        if (state.deviceId.isBlank()) {
            _ui.value = state.copy(error = "Device ID not available")
            return
        }
        viewModelScope.launch {
            // The loading state is copied from the snapshot taken before launch, so changes made
            // in between are overwritten here; the result handlers instead copy whatever value is
            // current when the call returns.
            _ui.value = state.copy(loading = true, error = null)
            repo.activate(
                stbCode = state.code.trim(),
                stbIdentifier = state.deviceId.trim(),
                stbModel = state.model.trim().ifBlank { "AndroidTV" },
                queryId = queryId
            ).onSuccess { resp ->
                _ui.value = _ui.value.copy(loading = false, success = true, message = resp.statusMessage ?: "Activated")
            }.onFailure { e ->
                _ui.value = _ui.value.copy(loading = false, error = e.message ?: "Activation failed", success = false)
            }
        }
    }

    fun activateSilently(savedCode: String, queryId: String? = null) {
        val state = _ui.value
        if (state.deviceId.isBlank()) {
            _ui.value = state.copy(loading = false, success = false, error = "Device ID not available")
            return
        }
        viewModelScope.launch {
            _ui.value = state.copy(loading = true, error = null, message = null)
            // Unlike activate, the model is not trimmed here, so padding around a non-blank model
            // is sent as is; only a blank model becomes "AndroidTV".
            repo.activate(
                stbCode = savedCode.trim(),
                stbIdentifier = state.deviceId.trim(),
                stbModel = state.model.ifBlank { "AndroidTV" },
                queryId = queryId
            ).onSuccess { resp ->
                _ui.value = _ui.value.copy(loading = false, success = true, message = resp.statusMessage ?: "Activated")
            }.onFailure { e ->
                _ui.value = _ui.value.copy(loading = false, success = false, error = e.message ?: "Activation required")
            }
        }
    }
}
