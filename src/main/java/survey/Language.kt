/*
 * Holds a language's display name and its code. Equality compares both.
 */
package survey

data class Language(val name: String, val code: String)
