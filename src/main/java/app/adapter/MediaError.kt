/*
 * Describes media failures by a numeric code and whether a retry makes sense, and turns them into
 * text inside Compose.
 */
package app.adapter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.stringResource
import io.telvatec.panel.media.R

sealed class MediaError(
    private val errorCode: Int,
    private val message: String? = null,
    private val retryable: Boolean = false
) {

    object UnauthorizedError : MediaError(
        errorCode = 401
    )

    object ServerError : MediaError(
        errorCode = 500,
        retryable = true
    )

    val isRetryable: Boolean
        get() = retryable

    @get:Composable
    @get:ReadOnlyComposable
    val errorMessage: String
        get() = message ?: stringResource(R.string.media_error_code_format, errorCode)

}
