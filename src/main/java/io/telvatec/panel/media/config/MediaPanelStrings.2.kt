package io.telvatec.panel.media.config

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Null when nothing provides strings, so every reader needs its own fallback.
 */
val LocalMediaPanelStrings = staticCompositionLocalOf<MediaPanelStrings?> { null }
