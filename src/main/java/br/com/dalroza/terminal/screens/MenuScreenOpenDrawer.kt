/*
 * Opens the drawer through DrawerState.open, and must be called from a coroutine.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.material3.DrawerState

internal suspend fun DrawerState.menuScreenOpenDrawer() = open()
