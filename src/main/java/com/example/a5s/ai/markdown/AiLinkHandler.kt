/*
 * Maps links found in AI markdown to an action and carries it out. resolve only classifies: it
 * normalises the URL, putting the chat base URL in front of site-relative paths, and checks for an
 * article parameter before looking at scheme and host. open turns the resulting LinkAction into an
 * activity start.
 */
package com.example.a5s.ai.markdown

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.a5s.BuildConfig
import com.example.a5s.ui.xml.AiKnowledgeArticleActivity

object AiLinkHandler {

    /**
     * Открывает ссылку из AI-markdown.
     *
     * - ссылки вида https://?a=... -> статья в приложении;
     * - внешние http/https -> внешний браузер;
     * - неизвестное -> игнор.
     */
    fun open(context: Context, url: String, lang: String? = null) {
        when (val action = resolve(url)) {
            is LinkAction.OpenArticle ->
                context.startActivity(
                    AiKnowledgeArticleActivity.createIntent(
                        context = context,
                        articleTitle = action.title,
                        lang = action.lang ?: lang
                    )
                )

            is LinkAction.OpenKnowledgeUrl ->
                context.startActivity(
                    AiKnowledgeArticleActivity.createIntentForUrl(context, action.url)
                )

            is LinkAction.OpenExternal ->
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, action.uri))
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link type; do nothing.
                    Unit
                }

            LinkAction.Ignore -> Unit
        }
    }

    fun resolve(rawUrl: String): LinkAction {
        val url = rawUrl.trim()
        if (url.isEmpty()) return LinkAction.Ignore

        // "/kb?a=Intro" becomes the base URL, with trailing slashes removed, followed by
        // "/kb?a=Intro". Inputs without a recognised prefix, such as "ftp:" or a relative
        // "page.html", are ignored.
        val normalizedUrl = when {
            url.startsWith("http://", ignoreCase = true) ||
                url.startsWith("https://", ignoreCase = true) -> url

            url.startsWith("/") ->
                BuildConfig.AI_CHAT_BASE_URL.trim().trimEnd('/') + url

            url.startsWith("mailto:", ignoreCase = true) ||
                url.startsWith("tel:", ignoreCase = true) -> url

            else -> return LinkAction.Ignore
        }

        // Any exception from parsing or parameter lookup becomes Ignore.
        return runCatching {
            val uri = Uri.parse(normalizedUrl)
            // The a parameter is checked before the scheme, so any link with a non-blank a= opens
            // as an in-app article, whatever its host. A lang parameter in the link overrides the
            // caller's lang in open.
            val article = uri.getQueryParameter("a")?.takeIf { it.isNotBlank() }
            if (article != null) {
                return LinkAction.OpenArticle(
                    title = article,
                    lang = uri.getQueryParameter("lang")?.takeIf { it.isNotBlank() }
                )
            }

            when (uri.scheme.orEmpty().lowercase()) {
                "http", "https" -> {
                    val host = uri.host.orEmpty()
                    val appBase = AiKnowledgeArticleActivity.aiBaseHost()
                    // Links to the AI site's own host open in the in-app viewer. If that host is
                    // empty, every http(s) link is treated as external.
                    if (appBase.isNotEmpty() && host.equals(appBase, ignoreCase = true)) {
                        LinkAction.OpenKnowledgeUrl(uri.toString())
                    } else {
                        LinkAction.OpenExternal(uri)
                    }
                }
                "mailto", "tel" -> LinkAction.OpenExternal(uri)
                else -> LinkAction.Ignore
            }
        }.getOrDefault(LinkAction.Ignore)
    }
}
