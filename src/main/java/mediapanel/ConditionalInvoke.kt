package mediapanel

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ConditionalInvoke(
    private val expanded: Boolean,
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // expanded is fixed when this is built, so clicks pass through only if collapsed.
        if (!expanded) {
            onClick()
        }
    }
}
