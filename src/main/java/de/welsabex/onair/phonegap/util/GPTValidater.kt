package de.welsabex.onair.phonegap.util

object GPTValidater {

    /**
     *  Characters that are not allowed in GPT targeting keys and values,
     *  each match is replaced by "_"
     */

    private const val INVALID_CHARACTERS_KEY = """["',=!+#*~;^()<>\[\]]"""
    private const val INVALID_CHARACTERS_VALUE = """["',=!+#*~;^()<>\[\]]"""

    /**
     * Null or empty input gives null. Each listed character becomes "_", for example "a=b" gives
     * "a_b".
     */
    fun validateKeyForGPT(key: String?) = key?.takeIf { it.isNotEmpty() }?.replace(Regex(INVALID_CHARACTERS_KEY), "_")

    fun validateValueForGPT(value: String?) = value?.takeIf { it.isNotEmpty() }?.replace(Regex(INVALID_CHARACTERS_VALUE), "_")

}
