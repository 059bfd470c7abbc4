// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.theme

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The icons of the panels; the defaults are Android framework drawables. */
@Immutable
class PanelIconography(
    @get:DrawableRes val leave: Int = android.R.drawable.ic_menu_close_clear_cancel,
    @get:DrawableRes val micEnabled: Int = android.R.drawable.ic_btn_speak_now,
    @get:DrawableRes val micDisabled: Int = android.R.drawable.stat_notify_call_mute,
    @get:DrawableRes val collapse: Int = android.R.drawable.arrow_down_float,
    @get:DrawableRes val share: Int = android.R.drawable.ic_menu_share,
    @get:DrawableRes val overflowMenu: Int = android.R.drawable.ic_menu_more,
)

val LocalPanelIconography: ProvidableCompositionLocal<PanelIconography> =
    staticCompositionLocalOf { PanelIconography() }
