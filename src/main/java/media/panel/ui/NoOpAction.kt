package media.panel.ui

/**
 * No-op action callback.
 *
 * @see invoke
 */
private object NoOpAction : () -> Unit {
  /** Ignores the invocation. */
  override fun invoke() {}
}
