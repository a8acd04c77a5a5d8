/*
 * Holds an Int thumbnail and a selection flag that can be toggled after construction.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

class ModelLight(val thumbnail:Int, var is_selected:Boolean)
