/*
 * Builds a real Activity screen under Robolectric and captures its AssistStructure. The screen has
 * one native EditText and three views that report web ids, a web domain and an HTML type
 * attribute. The tests check what AssistStructureParser collects from it: ids, nodes, packages,
 * domains, and per-kind heuristic weights. They also check the hasFlag and mapJsonArray helpers.
 */
package autofill

import android.app.Activity
import android.app.assist.AssistStructure
import android.content.Context
import android.view.View
import android.view.ViewStructure
import android.widget.EditText
import android.widget.LinearLayout
import autofill.AutofillHeuristics.mapJsonArray
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A field that describes itself as a web page's field would. */
class WebField(context: Context, private val entry: String, private val type: Int) : View(context) {
    init {
        // Marks the view important so it is included in the structure built for autofill.
        importantForAutofill = IMPORTANT_FOR_AUTOFILL_YES
    }

    override fun getAutofillType() = type

    override fun onProvideAutofillStructure(structure: ViewStructure, flags: Int) {
        super.onProvideAutofillStructure(structure, flags)
        // Only the entry name differs between WebFields; the package "web.app" is what later shows
        // up in packageNames.
        structure.setId(id, "web.app", "id", entry)
        // Parsed into WebDomain("https", "example.com"), as the first test expects.
        structure.setWebDomain("https://example.com")
        structure.setHtmlInfo(structure.newHtmlInfoBuilder("input").addAttribute("type", "password").build())
    }
}

/** A real Activity's screen: a username EditText and web fields, returned with the structure. */
fun screen(): Pair<List<View>, AssistStructure> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val fields = listOf(
        EditText(activity).apply { setAutofillHints(View.AUTOFILL_HINT_USERNAME) },
        WebField(activity, "username", View.AUTOFILL_TYPE_TEXT),
        WebField(activity, "user_Password", View.AUTOFILL_TYPE_TEXT),
        WebField(activity, "password_label", View.AUTOFILL_TYPE_NONE)
    )
    activity.setContentView(LinearLayout(activity).apply { fields.forEach(::addView) })
    // Captured after setContentView so the whole layout, including all four fields, is in the
    // structure.
    return fields to AssistStructure(activity, true, 0)
}

@RunWith(RobolectricTestRunner::class)
class AssistStructureParserTest {
    @Test
    fun parsesEveryNodeOfTheScreen() {
        val (fields, structure) = screen()
        val parser = AssistStructureParser(structure)

        val ids = fields.map { it.autofillId }
        assertTrue(parser.autofillIds.containsAll(ids))
        // autofillIds must equal the non-null ids of viewNodes, in the same order.
        assertEquals(parser.viewNodes.mapNotNull { it.autofillId }, parser.autofillIds)
        // Traversal starts at the first window's root node.
        assertEquals(structure.getWindowNodeAt(0).rootViewNode, parser.viewNodes.first())
        assertEquals(setOf("android", "web.app"), parser.packageNames)
        assertEquals(setOf(WebDomain("https", "example.com")), parser.webDomains)
        // The text form must not dump raw ViewNode objects.
        assertFalse(parser.toString().contains("ViewNode"))
    }

    @Test
    fun sortsFieldsByKindWithWeights() {
        val (fields, structure) = screen()
        val parser = AssistStructureParser(structure)

        fun weights(kind: HeuristicKind, field: View) =
            parser.fieldIds.getValue(kind).filter { it.autoId == field.autofillId }.map { it.autofillHeuristic.weight }
        // The native EditText with the username hint matches USERNAME once, at 9_00.
        assertEquals(listOf(9_00), weights(HeuristicKind.USERNAME, fields[0]))
        // The web field with entry "username" matches at 8_00 and then 7_00, in that order.
        assertEquals(listOf(8_00, 7_00), weights(HeuristicKind.USERNAME, fields[1]))
        // 6_00 is the weight of PASSWORD's type=password attribute heuristic.
        assertEquals(listOf(7_00, 6_00), weights(HeuristicKind.PASSWORD, fields[2]))
        // The field with AUTOFILL_TYPE_NONE matches no kind, even though its id and HTML info
        // resemble the others.
        assertEquals(emptyList<Int>(), HeuristicKind.values().flatMap { weights(it, fields[3]) })
        // Every kind gets a key, even one with no matches.
        assertEquals(HeuristicKind.values().toSet(), parser.fieldIds.keys)
    }

    @Test
    fun hasFlagAndMapJsonArray() {
        // 6 is 0b110, so flag 2 is set; flag 10 (0b1010) needs bit 8, which 6 lacks.
        assertTrue(AutofillHeuristics.hasFlag(6, 2))
        assertFalse(AutofillHeuristics.hasFlag(6, 10))
        // A null value has no flags; flag 0 counts as present in any non-null value.
        assertFalse(AutofillHeuristics.hasFlag(null, 0))
        assertTrue(AutofillHeuristics.hasFlag(6, 0))
        // Elements are mapped by index in order; an empty array gives an empty list.
        assertEquals(listOf(1, 2), JSONArray("[1,2]").mapJsonArray { array, i -> array.getInt(i) })
        assertEquals(emptyList<Int>(), JSONArray().mapJsonArray { array, i -> array.getInt(i) })
    }
}
