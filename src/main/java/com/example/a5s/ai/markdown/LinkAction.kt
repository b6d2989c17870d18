/*
 * Lists the possible results of tapping a link: open an article, an external URI or a knowledge
 * URL, or do nothing.
 */
package com.example.a5s.ai.markdown

import android.net.Uri

sealed class LinkAction {
    /**
     * The language defaults to null when none is given.
     */
    data class OpenArticle(val title: String, val lang: String? = null) : LinkAction()
    data class OpenExternal(val uri: Uri) : LinkAction()
    data class OpenKnowledgeUrl(val url: String) : LinkAction()
    data object Ignore : LinkAction()
}
