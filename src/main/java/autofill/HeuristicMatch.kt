package autofill

import android.view.autofill.AutofillId

/**
 * One heuristic that matched the node with this autofill id.
 */
data class HeuristicMatch(val autofillHeuristic: AutofillHeuristic, val autoId: AutofillId)
