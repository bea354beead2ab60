/*
 * Builds lists of weighted view-matching rules: every helper ends in addMatcher, which appends an
 * AutofillHeuristic holding a weight, an optional name and a test over two ViewNodes. The built-in
 * tests read only the first node. Public wrappers expose the private matchers.
 */
package autofill

import android.annotation.TargetApi
import android.app.assist.AssistStructure
import android.os.Build
import mu.KotlinLogging
import org.json.JSONArray
import java.util.Locale

object AutofillHeuristics {
  val logger = KotlinLogging.logger { }

  /**
   * Null autofillHints become an empty array, so a view without hints never matches.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private fun addAutofillHintMatcher(list: MutableList<AutofillHeuristic>, weight: Int, hint: String) = addMatcher(list, weight) { view, _ -> view.autofillHints.orEmpty().asIterable().contains(hint) }

  // Exact autofill hint scores highest, then exact id entry, then a case-insensitive id entry substring.
  @TargetApi(Build.VERSION_CODES.O)
  private fun addIdHeuristics(list: MutableList<AutofillHeuristic>, autofillHint: String, idEntry: String) {
    addAutofillHintMatcher(list, 9_00, autofillHint)
    addIdEntryMatcher(list, 8_00, idEntry)
    // A null idEntry gives false through the == true comparison, and Locale.ROOT keeps
    // lower-casing independent of the device locale.
    addMatcher(list, 7_00) { view, _ -> view.idEntry?.toLowerCase(Locale.ROOT)?.contains(idEntry) == true }
  }

  @TargetApi(Build.VERSION_CODES.O)
  private fun addIdEntryMatcher(list: MutableList<AutofillHeuristic>, weight: Int, idEntry: String) = addMatcher(list, weight) { view, _ -> view.idEntry == idEntry }

  /**
   * The rule is named like "html[type=password]". It matches when any attribute pair equals both
   * name and value exactly, and a missing htmlInfo gives false.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private fun addHtmlAttributeMatcher(list: MutableList<AutofillHeuristic>, weight: Int, name: String, value: String) =
      addMatcher(list, weight, "html[$name=$value]") { view, _ -> view.htmlInfo?.attributes?.any { it.first == name && it.second == value } == true }

  fun addHtmlAttributeHeuristic(list: MutableList<AutofillHeuristic>, weight: Int, name: String, value: String) = addHtmlAttributeMatcher(list, weight, name, value)

  fun addMatcher(list: MutableList<AutofillHeuristic>, weight: Int, name: String? = null, test: (AssistStructure.ViewNode, AssistStructure.ViewNode) -> Boolean) = list.add(AutofillHeuristic(weight, name, test))

  fun addCustomMatcher(list: MutableList<AutofillHeuristic>, weight: Int, name: String?, test: (AssistStructure.ViewNode, AssistStructure.ViewNode) -> Boolean) = addMatcher(list, weight, name, test)

  fun addHeuristics(list: MutableList<AutofillHeuristic>, autofillHint: String, idEntry: String) = addIdHeuristics(list, autofillHint, idEntry)

  /**
   * (integer and flag) must equal flag, so every bit is required: hasFlag(6, 2) is true,
   * hasFlag(4, 6) is false, and null is false.
   */
  fun hasFlag(integer: Int?, flag: Int) = integer != null && integer and flag == flag

  /**
   * Calls f with the array and each index from 0 until length(), in order; an empty array gives an
   * empty list.
   */
  fun <T> JSONArray.mapJsonArray(f: (JSONArray, Int) -> T): List<T> = (0 until length()).map { f(this, it) }
}
