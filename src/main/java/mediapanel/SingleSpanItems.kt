package mediapanel

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.internal.Lambda

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object SingleSpanItems : kotlin.jvm.functions.Function2<LazyGridItemSpanScope, Int, GridItemSpan>, Lambda<GridItemSpan>(2) {
    /**
     * Every item spans exactly one grid cell, whatever its index or the available line span.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = GridItemSpan(1)
}
