/*
 * Keeps a per-user list of AI chat conversations as one Gson JSON string in private
 * SharedPreferences, under the current user's historyStorageKey. load reads and parses that list.
 * saveCurrent builds a conversation from the thread and puts it first, while delete filters one
 * conversation out; both write the whole list back and return it. Missing or unparsable JSON reads
 * as an empty list.
 */
package com.example.a5s.ai

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.R
import com.example.a5s.ai.model.AiConversation
import com.example.a5s.ai.model.ChatMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AiChatHistoryStore {
    private const val PREFS_NAME = "ai_chat_history_prefs"
    private const val MAX_CONVERSATIONS = 50
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic List<AiConversation> type so Gson can rebuild the list.
     */
    private val listType = object : TypeToken<List<AiConversation>>() {}.type

    fun load(context: Context): List<AiConversation> {
        val key = AiUserIdentity.current(context).historyStorageKey
        val raw = prefs(context).getString(key, null) ?: return emptyList()
        // Parse errors are caught, and a null result becomes an empty list.
        return runCatching { gson.fromJson<List<AiConversation>>(raw, listType) }
            .getOrNull()
            .orEmpty()
    }

    fun saveCurrent(
        context: Context,
        sessionId: String,
        thread: List<ChatMessage>,
        statsDeviceId: String? = null,
    ): List<AiConversation> {
        // An empty thread is not saved; the stored list is returned unchanged.
        if (thread.isEmpty()) return load(context)
        val identity = AiUserIdentity.current(context)
        val title = titleFromThread(context, thread)
        val now = System.currentTimeMillis()
        val conversation = AiConversation(
            id = sessionId,
            title = title,
            ts = now,
            user_id = identity.userId,
            stats_device_id = statsDeviceId?.trim()?.takeIf { it.isNotBlank() },
            thread = thread.map { ChatMessage(it.role, it.content, it.is_local_data) },
        )
        // Any stored entry with the same session id is dropped and the new one goes first, so
        // saving a session again replaces it and moves it to the front. The list is then cut to
        // 50, which drops the least recently saved entries.
        val updated = (listOf(conversation) + load(context).filter { it.id != sessionId })
            .take(MAX_CONVERSATIONS)
        persist(context, identity.historyStorageKey, updated)
        return updated
    }

    fun delete(context: Context, sessionId: String): List<AiConversation> {
        val identity = AiUserIdentity.current(context)
        val updated = load(context).filter { it.id != sessionId }
        persist(context, identity.historyStorageKey, updated)
        return updated
    }

    private fun titleFromThread(context: Context, thread: List<ChatMessage>): String {
        val firstUser = thread.firstOrNull { it.role == "user" }?.content?.trim().orEmpty()
        if (firstUser.isBlank()) return context.getString(R.string.ai_assistant_new_chat)
        val normalized = firstUser.replace(Regex("\\s+"), " ")
        // Runs of whitespace collapse to single spaces. For example, a 50-character first question
        // becomes its first 42 characters plus an ellipsis, while one of exactly 42 characters is
        // kept whole.
        return if (normalized.length > 42) normalized.take(42) + "…" else normalized
    }

    private fun persist(context: Context, key: String, conversations: List<AiConversation>) {
        // apply writes asynchronously, and callers get the updated list straight from memory.
        prefs(context).edit().putString(key, gson.toJson(conversations)).apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
