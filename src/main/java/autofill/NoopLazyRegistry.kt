/*
 * Singleton holding only a logger whose name KotlinLogging derives from this object.
 */
package autofill

import mu.KotlinLogging

object NoopLazyRegistry {
    val logger = KotlinLogging.logger { }
}
