package com.jalvibex.dtbm.ui.screens

// Default item selector: yields no value for any item.
class ItemKeyFallback : (Any?) -> Any? {
  /**
   * The argument is ignored, so every item, however distinct, maps to null.
   */
  override fun invoke(item: Any?): Any? = null
}
