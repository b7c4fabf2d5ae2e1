/*
 * Lists four search states as plain constants, SEARCH_IDLE being one.
 */
package br.com.dalroza.terminal.ui.viewmodels

enum class SearchState { SEARCH_IDLE, SEARCH_INIT, SEARCH_BARCODE, SEARCH_SCROLL }
