/*
 * A weighted, optionally described test that the parser runs on view nodes.
 */
package autofill

import android.app.assist.AssistStructure

data class AutofillHeuristic(
    val weight: Int,
    val message: String?,
    val predicate: (node: AssistStructure.ViewNode, textFieldNode: AssistStructure.ViewNode) -> Boolean
)
