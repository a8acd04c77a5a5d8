/*
 * Wraps a PhotoFilter with an id and a selection flag. The setters are internal, so only code in
 * the same module can change them.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

import com.uvstudio.him.photofilterlibrary.PhotoFilter

class ModelFilter(id:String, photoFilter:PhotoFilter, is_selected:Boolean) {
    var id:String = id
        internal set
    var photoFilter:PhotoFilter = photoFilter
        internal set
    var is_selected:Boolean = is_selected
        internal set
}
