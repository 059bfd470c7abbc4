package media.panel.ui

/**
 * No-op unit action callback.
 *
 * @see invoke
 */
private object NoOpUnitAction : () -> Unit {
  /** Ignores the invocation. */
  override fun invoke() {}
}
