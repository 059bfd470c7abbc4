package mediapanel

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ConditionalInvoke(
    private val joining: Boolean,
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // joining is fixed when this is built, so clicks pass through only while not joining.
        if (!joining) {
            onClick()
        }
    }
}
