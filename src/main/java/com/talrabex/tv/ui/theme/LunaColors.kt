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

    // The same tokens under the lower-case names that the screens read
    val deepIndigo @JvmName("deepIndigoToken") get() = DeepIndigo
    val midnightPlum @JvmName("midnightPlumToken") get() = MidnightPlum
    val wineShadow @JvmName("wineShadowToken") get() = WineShadow
    val seatOrange @JvmName("seatOrangeToken") get() = SeatOrange
    val violetIndigo @JvmName("violetIndigoToken") get() = VioletIndigo
    val softSky @JvmName("softSkyToken") get() = SoftSky
    val overlay20 @JvmName("overlay20Token") get() = Overlay20
    val overlay40 @JvmName("overlay40Token") get() = Overlay40
    val overlay60 @JvmName("overlay60Token") get() = Overlay60
}

// Text and accent colours of the sync screen
val LunaTextPrimary = LunaColors.Starlight
val LunaTextMuted = LunaColors.SoftSky.copy(alpha = 0.7f)
val LunaAccentPurple = LunaColors.NebulaViolet
