/*
 * One shared function that returns null for whatever value it gets.
 */
package br.com.dalroza.terminal.screens

private object NoItemType : Function1<Any, Any?> {
    override fun invoke(index: Any): Any? = null
}
