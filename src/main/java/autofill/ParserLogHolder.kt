/*
 * Holds one shared logger that the parser writes its trace to.
 */
package autofill

import mu.KotlinLogging

object ParserLogHolder {
    val logger = KotlinLogging.logger {}
}
