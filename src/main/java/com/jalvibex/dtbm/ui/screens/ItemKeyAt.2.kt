package com.jalvibex.dtbm.ui.screens

class ItemKeyAt(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Throws IndexOutOfBoundsException when index is outside the items list.
   */
  override fun invoke(index: Int): Any? =
    key(items[index])
}
