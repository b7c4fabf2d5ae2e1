/*
 * A content-type function that ignores its argument and always returns null.
 */
package br.com.dalroza.terminal.screens

object ProductListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
