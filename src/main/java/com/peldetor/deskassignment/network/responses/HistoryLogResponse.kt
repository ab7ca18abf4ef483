/*
 * Holds a page of notifications, with item, page and unread counts.
 */
package com.peldetor.deskassignment.network.responses

import com.peldetor.deskassignment.models.Notification

data class HistoryLogResponse(
    val itemsCount: Int,
    val totalPages: Int,
    val unreadNotifications: Int,
    val notifications: List<Notification>
)
