/*
 * Singleton holding only a logger whose name KotlinLogging derives from this object.
 */
package autofill

import mu.KotlinLogging

object NoopLazyHolder {
  val logger = KotlinLogging.logger { }
}
