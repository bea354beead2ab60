/*
 * Builds each kind's weighted heuristic list once, when the enum is first loaded. Each list gets
 * the shared heuristics for a platform autofill hint and keyword. It then gets one HTML-attribute
 * heuristic weighted 6_00.
 */
package autofill

import android.view.View
import autofill.AutofillHeuristics.addHeuristics
import autofill.AutofillHeuristics.addHtmlAttributeHeuristic

/**
 * The kinds of field the parser sorts nodes into, each with its weighted heuristics.
 */
enum class HeuristicKind(val heuristics: List<AutofillHeuristic>) {
    USERNAME(mutableListOf<AutofillHeuristic>().also {
        addHeuristics(it, View.AUTOFILL_HINT_USERNAME, "username")
        addHtmlAttributeHeuristic(it, 6_00, "autocomplete", "username")
    }),
    PASSWORD(mutableListOf<AutofillHeuristic>().also {
        addHeuristics(it, View.AUTOFILL_HINT_PASSWORD, "password")
        addHtmlAttributeHeuristic(it, 6_00, "type", "password")
    })
}
