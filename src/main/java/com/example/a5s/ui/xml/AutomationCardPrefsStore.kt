/*
 * Persists a user-chosen order of automation cards in private shared preferences as stableKeys
 * joined by "|", and reorders fresh card lists to match it.
 */
package com.example.a5s.ui.xml

import android.content.Context

object AutomationCardPrefsStore {
    private const val PREFS_NAME = "automation_card_prefs"
    private const val KEY_ORDER = "card_order_v1"

    /**
     * Saved keys without a current card are dropped, and duplicates keep their first position.
     * Cards missing from the saved order follow in their given order. For example, saved "a|c|x"
     * with cards [a, b, c] gives [a, c, b].
     */
    fun applyOrder(context: Context, cards: List<AutomationCardItem>): List<AutomationCardItem> {
        if (cards.isEmpty()) return emptyList()
        val savedOrder = loadOrder(context)
        if (savedOrder.isEmpty()) return cards

        val cardKeys = cards.map { it.stableKey }
        val cardKeySet = cardKeys.toSet()
        val normalizedSaved = savedOrder.filter { it in cardKeySet }.distinct()
        val missing = cardKeys.filterNot { it in normalizedSaved }
        val targetOrder = normalizedSaved + missing
        val byKey = cards.associateBy { it.stableKey }
        return targetOrder.mapNotNull { byKey[it] }
    }

    /**
     * Blank keys are skipped. A key containing "|" would come back as separate keys when loaded.
     */
    fun saveOrder(context: Context, cards: List<AutomationCardItem>) {
        val encoded = cards
            .map { it.stableKey }
            .filter { it.isNotBlank() }
            .joinToString("|")
        prefs(context).edit().putString(KEY_ORDER, encoded).apply()
    }

    private fun loadOrder(context: Context): List<String> {
        return prefs(context).getString(KEY_ORDER, null)
            ?.split("|")
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            .orEmpty()
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
