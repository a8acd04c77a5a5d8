/*
 * Read-only holder of three non-null strings, fixed at construction.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

class ModelBackgrounddata(val id1: String, val photo1: String, val photo_url1: String)
