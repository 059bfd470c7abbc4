package media.panel.ui

/** Runs the provided callback when invoked. */
private class RunCallback(
  private val callback: () -> Unit,
) : () -> Unit {
  /** Invokes the callback. */
  override fun invoke() = callback()
}
