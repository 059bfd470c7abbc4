/*
 * Loads a looping wave animation from the app assets and tints every layer with one colour. It
 * returns the composition, the current progress and the colour properties, for a caller to pass to
 * its Lottie view.
 */
package lottie

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.LottieDynamicProperties
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty

/**
 * The Triple holds the composition, the progress and the dynamic properties, in that order.
 */
@Composable
internal fun rememberAudioWaves(color: Color): Triple<LottieComposition?, Float, LottieDynamicProperties> {
    // The composition loads asynchronously, so composition.value stays null until the asset is
    // parsed; callers must handle a null first element.
    val composition = rememberLottieComposition(LottieCompositionSpec.Asset("media_ic_audio_waves.json"))
    val progress = animateLottieCompositionAsState(
        composition = composition.value,
        iterations = LottieConstants.IterateForever,
    )

    // The "**" keypath matches every layer, so the whole animation gets one tint.
    val colorProperty = rememberLottieDynamicProperty(
        LottieProperty.COLOR,
        color.toArgb(),
        "**",
    )

    val dynamicProperties = rememberLottieDynamicProperties(colorProperty)

    // Reading progress.value here, instead of returning the State, means the calling composable
    // recomposes on every animation frame.
    return Triple(composition.value, progress.value, dynamicProperties)
}
