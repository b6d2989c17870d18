/*
 * Holds the message-center screen state in one LiveData and updates it from repository calls
 * launched in viewModelScope. Every public entry point checks for a logged-in, non-guest session,
 * either directly or through load. load fetches unread stats and one page of messages for the
 * selected category in parallel. The mark-read and delete actions patch the current state locally
 * after the server call succeeds instead of reloading. Each update copies the latest state so the
 * fields it doesn't touch survive, and selectCategory and refresh both end in load.
 */
package com.example.a5s.ui.xml

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.a5s.quec.MessageCategory
import com.example.a5s.quec.MessageItem
import com.example.a5s.quec.MessageUnreadStats
import com.example.a5s.quec.QuecMessageRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MessageCenterViewModel : ViewModel() {
    private val repository = QuecMessageRepository()

    /**
     * Starts from a default state so value is set from the first read; currentState still falls
     * back to a fresh default if it is ever null.
     */
    private val _state = MutableLiveData(MessageCenterUiState())
    val state: LiveData<MessageCenterUiState> = _state
    /**
     * Lock shared by the success and failure handlers of markAllRead, markMessageRead and
     * deleteMessage so their read-copy-post steps don't interleave with each other.
     */
    private val stateLock = Any()

    fun load(forceRefresh: Boolean = false) {
        // Without a session the screen is reset to a login prompt with empty stats and an empty
        // list, and nothing is fetched.
        if (!hasSession()) {
            val current = currentState()
            _state.value = current.copy(
                loading = false,
                refreshing = false,
                loginRequired = true,
                unreadStats = MessageUnreadStats(),
                messages = emptyList(),
                hasNextPage = false,
                errorMessage = null
            )
            return
        }

        val current = currentState()
        // The full-screen loading flag is only for a first load into an empty list, and a forced
        // refresh shows refreshing instead. For example, forceRefresh=false with no messages gives
        // loading=true and refreshing=false, while forceRefresh=true gives loading=false and
        // refreshing=true.
        _state.value = current.copy(
            loading = !forceRefresh && current.messages.isEmpty(),
            refreshing = forceRefresh,
            loginRequired = false,
            errorMessage = null
        )

        viewModelScope.launch {
            // The category is captured before the requests so the result can be matched against it
            // when they finish.
            val selectedCategory = currentState().selectedCategory
            // Stats and messages are fetched in parallel
            val statsRequest = async { repository.getUnreadStats() }
            val messagesRequest = async {
                repository.getMessages(selectedCategory)
            }

            // Both results are awaited before any state change, so a single update writes stats
            // and messages together.
            val statsResult = statsRequest.await()
            val messagesResult = messagesRequest.await()
            val latest = currentState()
            // If the user switched category while the requests ran, this result is dropped; the
            // load started by selectCategory writes the newer one.
            if (latest.selectedCategory != selectedCategory) return@launch
            // A failed stats call keeps the previous counts, while a failed messages call empties
            // the list; when both fail, the messages error is the one shown.
            val statsValue = statsResult.getOrNull() ?: latest.unreadStats
            val page = messagesResult.getOrNull()
            val error = messagesResult.exceptionOrNull()?.message ?: statsResult.exceptionOrNull()?.message
            _state.setValue(
                latest.copy(
                    loading = false,
                    refreshing = false,
                    loginRequired = false,
                    selectedCategory = latest.selectedCategory,
                    unreadStats = statsValue,
                    messages = page?.items ?: emptyList(),
                    hasNextPage = page?.hasNextPage ?: false,
                    errorMessage = error
                )
            )
        }
    }

    fun selectCategory(category: MessageCategory) {
        val current = currentState()
        // Reselecting the current category with a loaded list does nothing. Otherwise the old list
        // is cleared before loading, so items from the previous category never appear under the
        // new one.
        if (current.selectedCategory == category && current.messages.isNotEmpty()) return
        _state.value = current.copy(
            selectedCategory = category,
            messages = emptyList(),
            hasNextPage = false
        )
        load()
    }

    fun refresh() {
        load(forceRefresh = true)
    }

    fun markAllRead() {
        val current = currentState()
        // No request is sent when the selected category has nothing unread.
        if (!hasSession() || current.selectedUnreadCount <= 0) return
        _state.value = current.copy(refreshing = true, errorMessage = null)
        viewModelScope.launch {
            val category = currentState().selectedCategory
            repository.markMessagesRead(category = category)
                .onSuccess {
                    synchronized(stateLock) {
                        val latest = currentState()
                        _state.postValue(
                            latest.copy(
                                refreshing = false,
                                unreadStats = latest.unreadStats.clear(category),
                                messages = latest.messages.map { message -> message.copy(isRead = true) },
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    synchronized(stateLock) {
                        _state.postValue(
                            currentState().copy(
                                refreshing = false,
                                errorMessage = error.message
                            )
                        )
                    }
                }
        }
    }

    fun markMessageRead(item: MessageItem) {
        // Already-read items and items with a blank id send no request.
        if (!hasSession() || item.isRead || item.id.isBlank()) return
        viewModelScope.launch {
            repository.markMessagesRead(listOf(item.id))
                .onSuccess {
                    synchronized(stateLock) {
                        val latest = currentState()
                        _state.postValue(
                            latest.copy(
                                unreadStats = latest.unreadStats.decrement(item.category),
                                messages = latest.messages.map { message ->
                                    if (message.id == item.id) message.copy(isRead = true) else message
                                },
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    synchronized(stateLock) {
                        val latest = currentState()
                        _state.postValue(latest.copy(errorMessage = error.message))
                    }
                }
        }
    }

    fun deleteMessage(item: MessageItem) {
        if (!hasSession() || item.id.isBlank()) return
        viewModelScope.launch {
            repository.deleteMessage(item.id)
                .onSuccess {
                    synchronized(stateLock) {
                        val latest = currentState()
                        // Only an unread message lowers the unread count when it is deleted; the
                        // item itself is removed from the list by id either way.
                        val unreadStats = if (item.isRead) {
                            latest.unreadStats
                        } else {
                            latest.unreadStats.decrement(item.category)
                        }
                        _state.postValue(
                            latest.copy(
                                unreadStats = unreadStats,
                                messages = latest.messages.filterNot { it.id == item.id },
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    synchronized(stateLock) {
                        _state.postValue(currentState().copy(errorMessage = error.message))
                    }
                }
        }
    }

    /**
     * Guest mode counts as having no session, so guests get the login prompt.
     */
    private fun hasSession(): Boolean = SessionStore.isLoggedIn() && !SessionStore.isGuestMode()

    private fun currentState(): MessageCenterUiState = _state.value ?: MessageCenterUiState()
}
