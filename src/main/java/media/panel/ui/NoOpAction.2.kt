package media.panel.ui

/**
 * A stateless singleton, so every use shares one instance. Invoking it does nothing.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
