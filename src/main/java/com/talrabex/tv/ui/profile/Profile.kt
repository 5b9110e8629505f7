/*
 * Holds one viewer profile: its id, name, icon and whether a PIN guards it.
 */
package com.talrabex.tv.ui.profile

import androidx.compose.ui.graphics.vector.ImageVector

data class Profile(
    val id: String,
    val name: String,
    val icon: ImageVector,
    val requiresPin: Boolean
)
