/*
 * Three kinds of change, stored as the optional tipo in ResultadoEdicao.
 */
package br.com.dalroza.terminal.ui.viewmodels

enum class TipoAlteracao { EDICAO, NOVO, EXCLUSAO }
