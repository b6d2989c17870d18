/*
 * Defines the light and dark palettes as two FiveSColors instances built from positional
 * arguments, with a few private accent constants shared between them. Both lists pass the same
 * number of arguments in the same order, so each value's meaning comes from its position alone.
 */
package com.example.a5s.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The accent fills the same slots in both palettes and so stays unchanged across themes. The
 * container and selection slots switch between light and dark variants.
 */
private val Pantone2013U = Color(0xFFFF9F24)
private val Pantone2013ULightContainer = Color(0xFFFFF1E1)
private val Pantone2013UDarkContainer = Color(0xFF4B3010)
/**
 * The selection tints keep the accent's color channels and differ only in the alpha byte, with the
 * dark one slightly more opaque.
 */
private val Pantone2013ULightSelection = Color(0x1AFF9F24)
private val Pantone2013UDarkSelection = Color(0x2AFF9F24)

/**
 * Inserting or removing an argument shifts every later value into the wrong slot, so change both
 * palettes at the same position.
 */
val LightFiveSColors = FiveSColors(
    Color(0xFFF2F2F2),
    Color(0xFFF2F2F2),
    Color(0xFFFFFFFF),
    Color(0xFFF2F2F2),
    Color(0xFFFFFFFF),
    Color(0xFFFCFCFD),
    Color(0xFFFFFFFF),
    Color(0xFFE8ECF1),
    Color(0xFFF2F2F2),
    Color(0x14000000),
    Color(0x66000000),
    Color(0xCCFFFFFF),
    Color(0xFF111111),
    Color(0xFF666A73),
    Color(0xFF8B8E94),
    Color(0xFFA5ACB5),
    Color(0xFF9CA3AF),
    Color.White,
    Color(0xFF111111),
    Pantone2013U,
    Pantone2013U,
    Pantone2013ULightContainer,
    Color(0xFF2F80ED),
    Color(0xFF27D68A),
    Color(0xFF2E9D57),
    Pantone2013U,
    Color(0xFFC64545),
    Color(0xFF2F80ED),
    Color(0xFF43CF7C),
    Pantone2013U,
    Color(0xFF4A90E2),
    Pantone2013U,
    Color(0xFF43CF7C),
    Pantone2013U,
    Color(0xFF22C55E),
    Color(0xFF8B8E94),
    Color(0xFFC64545),
    Color(0xFFA5D63F),
    Color(0xFF111111),
    Color(0xFF8B8E94),
    Pantone2013ULightSelection,
    Color(0xFFFFFFFF),
    Color(0xFFE8E8E4),
    Color(0xFFF1F4F8),
    Color(0xFFE4E9F0),
    Color(0xFFF2F2F2),
    Color(0xFFF2F2F2),
    Color(0xFF0F0F0F),
    Color(0xFF242424),
    Color(0x381A1A1A),
    Color(0xFFE8ECF1),
)

/**
 * Mirrors the light list slot for slot.
 */
val DarkFiveSColors = FiveSColors(
    Color.Black,
    Color.Black,
    Color(0xFF1A2027),
    Color(0xFF232B34),
    Color(0xFF1C232B),
    Color(0xFF212933),
    Color(0xFF27303A),
    Color(0xFF2F3842),
    Color(0xFF3C4753),
    Color(0x26FFFFFF),
    Color(0x99000000),
    Color(0xCC000000),
    Color(0xFFF3F5F7),
    Color(0xFFB3BDC8),
    Color(0xFF8F99A6),
    Color(0xFF6A7582),
    Color(0xFF7C8794),
    Color(0xFF1A1A1A),
    Color(0xFFF3F5F7),
    Pantone2013U,
    Pantone2013U,
    Pantone2013UDarkContainer,
    Color(0xFF79B4FF),
    Color(0xFF54CFA0),
    Color(0xFF56C98E),
    Pantone2013U,
    Color(0xFFE07A7A),
    Color(0xFF7CB7FF),
    Color(0xFF59C261),
    Pantone2013U,
    Color(0xFF7CB7FF),
    Pantone2013U,
    Color(0xFF59C261),
    Pantone2013U,
    Color(0xFF49B96C),
    Color(0xFF7B8794),
    Color(0xFFE07A7A),
    Color(0xFFB7D95A),
    Color(0xFFF3F5F7),
    Color(0xFF8F99A6),
    Pantone2013UDarkSelection,
    Color(0xFF232B34),
    Color(0xFF3C4753),
    Color(0xFF27313B),
    Color(0xFF3C4753),
    Color(0xFF232B34),
    Color(0xFF3C4753),
    Color(0xFF2A2F36),
    Color(0xFF20252C),
    Color(0x3DFFFFFF),
    Color(0xFF2F3842),
)
