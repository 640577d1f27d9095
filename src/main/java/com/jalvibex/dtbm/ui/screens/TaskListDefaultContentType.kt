package com.jalvibex.dtbm.ui.screens

/**
 * Default contentType function: every item gets a null content type.
 */
object TaskListDefaultContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type, so all share one type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
