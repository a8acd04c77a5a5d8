/*
 * Holds three non-null strings, id, photo and category_name, which only code in this module can
 * change through internal setters.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

class StickerStuffModel(id:String, photo:String, category_name:String) {
    var id:String = id
        internal set
    var photo:String = photo
        internal set
    var category_name:String = category_name
        internal set
}
