/*
 * Key function that returns null for every item, so no key is given.
 */
package com.drareno.tasks

object TaskDetailsScreenNoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
