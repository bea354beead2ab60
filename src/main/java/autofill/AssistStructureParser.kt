/*
 * Walks every window of an AssistStructure once, during construction, and fills the public
 * collections with what it finds. Each window's root view node starts a recursive depth-first
 * walk. For each node, the walk logs its properties and records the node itself, its autofill id,
 * its id package and its web domain. It also tests the node against the heuristics of every
 * HeuristicKind.
 */
package autofill

import android.annotation.TargetApi
import android.app.assist.AssistStructure
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStructure
import android.view.autofill.AutofillId
import kotlin.reflect.KFunction0

class AssistStructureParser(structure: AssistStructure) {
    val autofillIds = mutableListOf<AutofillId>()
    val viewNodes = mutableListOf<AssistStructure.ViewNode>()
    val packageNames = hashSetOf<String>()
    val webDomains = hashSetOf<WebDomain>()
    /**
     * A node with an autofill id adds a list for every kind, so a kind can map to an empty list.
     */
    val fieldIds = mutableMapOf<HeuristicKind, MutableList<HeuristicMatch>>()

    /**
     * This block runs after the property initializers above, so the collections exist before the
     * walk fills them.
     */
    init {
        traverseWindows(structure)
    }

    /**
     * Turns values into log text: arrays by content, a Bundle as key and value pairs, and HtmlInfo
     * as a tag, e.g. tag input with type=password gives HtmlInfo{<input type="password">}.
     */
    private fun valueToString(value: Any): String = when (value) {
        is Array<*> -> value.contentToString()
        is Bundle -> value.keySet().map { k -> k to value[k]?.toString() }.toString()
        is ViewStructure.HtmlInfo -> {
            "HtmlInfo{<${value.tag} ${value.attributes?.joinToString(" ") { "${it.first}=\"${it.second}\"" }}>}"
        }
        else -> value.toString()
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun traverseNode(node: AssistStructure.ViewNode, indent: String) {
        // A null result stays null, so the filter below leaves it out of the log.
        fun <T> valueFor(getter: () -> T) = getter()?.let { valueToString(it) }

        viewNodes += node

        // Getter references; their names (without "get") label the logged values.
        listOf<KFunction0<Any?>>(
            node::getId,
            node::getAutofillId,
            node::getClassName,
            node::getWebDomain,
            node::getAutofillId,
            node::getAutofillHints,
            node::getAutofillOptions,
            node::getAutofillType,
            node::getHint,
            node::getIdEntry,
            node::getIdPackage,
            node::getIdType,
            node::getInputType,
            node::getContentDescription,
            node::getHtmlInfo
        )
            .let {
                // These three getters exist only from API 28, so they are added only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    it +
                        listOf<KFunction0<Any?>>(
                            node::getWebScheme,
                            node::getTextIdEntry,
                            node::getImportantForAutofill
                        )
                } else it
            }
            .map { it.name.replace("get", "") to valueFor(it) }
            .also { viewNodeInfo -> ParserLogHolder.logger.info { "$indent ` ViewNode: ${viewNodeInfo.filter { it.second != null }}" } }

        ParserLogHolder
            .logger
            .info { "$indent     We got autofillId: ${node.autofillId} autofillOptions:${node.autofillOptions} autofillType:${node.autofillType} " }

        node.autofillId?.let(autofillIds::add)

        // The `== true` check treats null hints the same as an empty array.
        if (node.autofillHints?.isNotEmpty() == true) {
            ParserLogHolder.logger.info { "$indent     autofillHints: ${node.autofillHints?.contentToString()}" }
        } else {
            ParserLogHolder
                .logger
                .info { "$indent     viewNode no hints, hint:${node.hint} and inputType:${node.inputType}" }
        }

        node.idPackage?.let(packageNames::add)

        // The scheme getter needs API 28, so on older devices the scheme is null.
        node.webDomain?.let {
            webDomains += WebDomain(
                scheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) node.webScheme else null,
                domain = it
            )
        }

        // Only nodes with an autofill id are matched. A node whose autofillType is
        // AUTOFILL_TYPE_NONE fails the first filter for every heuristic. The predicate gets the
        // same node as both arguments. A node passing two heuristics of one kind adds two
        // HeuristicMatch entries under that kind.
        node
            .autofillId
            ?.let { autofillId ->
                HeuristicKind.values().forEach { hk ->
                    fieldIds.getOrPut(hk) { mutableListOf() } += hk
                        .heuristics
                        .filter { node.autofillType != View.AUTOFILL_TYPE_NONE }
                        .filter { it.predicate(node, node) }
                        .map { heuristic ->
                            HeuristicMatch(
                                autofillHeuristic = heuristic,
                                autoId = autofillId
                            )
                        }
                }
            }

        (0 until node.childCount)
            .map { node.getChildAt(it) }
            .forEach { traverseNode(it, "    ") }
    }

    /**
     * Windows with no root node are skipped, and window order is kept, so viewNodes ends up in
     * pre-order across windows.
     */
    private fun traverseWindows(structure: AssistStructure) {
        (0 until structure.windowNodeCount)
            .map { structure.getWindowNodeAt(it) }
            .also { windowNodes -> ParserLogHolder.logger.info { "Traversing windowNodes $windowNodes" } }
            .mapNotNull { it.rootViewNode }
            .forEach { traverseNode(it, "") }
    }

    /**
     * viewNodes is left out of this text.
     */
    override fun toString(): String {
        return "AssistStructureParser(" +
            "autoFillIds=$autofillIds, " +
            "packageName=$packageNames, " +
            "webDomain=$webDomains, " +
            "fieldIds=$fieldIds)"
    }
}
