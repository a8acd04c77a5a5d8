package com.raldera.offshore.tattoophotoframes.change_language.Models

/**
 * One row of the language list; is_selected is "true" for the saved language.
 */
class All_Language(var name: String, var flag: Int, var code: String, var is_selected: String)
