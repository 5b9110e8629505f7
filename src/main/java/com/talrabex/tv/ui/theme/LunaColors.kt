package com.talrabex.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Luna app-specific color tokens
 */
object LunaColors {
    // Brand Colors
    val BrandRed = Color(0xFFAF2921)
    val BrandRedBold = Color(0xFFA11B1E)

    // Background Colors
    val DeepIndigo = Color(0xFF2A2358)
    val MidnightPlum = Color(0xFF412656)
    val WineShadow = Color(0xFF391020)

    // Accent Colors
    val DeepMaroon = Color(0xFF761B27)
    val SeatOrange = Color(0xFFBD4F3E)
    val WarmPeach = Color(0xFFC99186)
    val VioletIndigo = Color(0xFF5F487A)
    val SoftSky = Color(0xFFC8E5E3)

    // Overlay Colors (dark tint with different alpha)
    val Overlay90 = Color(0xE60A0D13)
    val Overlay70 = Color(0xB30A0D13)
    val Overlay60 = Color(0x990A0D13)
    val Overlay40 = Color(0x660A0D13)
    val Overlay20 = Color(0x330A0D13)

    /**
     * These four have no section label, unlike the groups above.
     */
    val CosmicIndigo = Color(0xFF403E8C)
    val NebulaViolet = Color(0xFF6E44A3)
    val AuroraMagenta = Color(0xFFD44CA6)
    val Starlight = Color(0xFFEBEFFA)
}
