/*
 * Immutable holder of three non-null strings: id, photo and photo_url.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

class ModelFramedata(val id: String, val photo: String, val photo_url: String)
