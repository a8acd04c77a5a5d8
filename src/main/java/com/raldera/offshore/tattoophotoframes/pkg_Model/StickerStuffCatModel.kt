package com.raldera.offshore.tattoophotoframes.pkg_Model

/**
 * is_selected is the only mutable field. The other three are fixed at construction.
 */
class StickerStuffCatModel(val id: String, val photo: String, var is_selected:Boolean, val cat_name:String)
