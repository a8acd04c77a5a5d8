/*
 * Loads typefaces from app assets by file name and keeps up to 25 in an LRU cache, so repeat
 * lookups reuse a loaded Typeface.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.content.res.AssetManager
import android.graphics.Typeface
import android.util.LruCache

class TypefaceManager(
    var mAssetManager: AssetManager
) {

      var mCache: LruCache<String,Typeface>

      init {
          mCache = LruCache(25)
      }

      private fun getTypeface(filename:String): Typeface {
          var typeface: Typeface?=mCache.get(filename)
          if (typeface == null) {
              typeface = Typeface.createFromAsset(mAssetManager, filename)
              mCache.put(filename, typeface!!)
          }
          return typeface
      }
}
