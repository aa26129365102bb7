/*
 * Mutable holder of an id and optional text fields for one listed game; every string starts null.
 */
package com.selrivio.puzzle.numpuz.model

class MoreGameHolder {
    var id : Int = 0
    var url : String? = null
    var packageName : String? = null
    var title : String? = null
    var desc : String? = null
    var titleV2 : String? = null
    var descV2 : String? = null
    var cta : String? = null
}
