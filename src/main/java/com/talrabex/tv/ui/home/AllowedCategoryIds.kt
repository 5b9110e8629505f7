package com.talrabex.tv.ui.home

/**
 * The categories a profile may see of one content type: all of them, or only the given server ids.
 */
internal sealed interface AllowedCategoryIds {
    fun allows(categoryServerId: String): Boolean

    data object NoRestriction : AllowedCategoryIds {
        override fun allows(categoryServerId: String) = true
    }

    /**
     * An empty set allows no category at all, the opposite of NoRestriction.
     */
    data class Only(val serverIds: Set<String>) : AllowedCategoryIds {
        override fun allows(categoryServerId: String) = categoryServerId in serverIds
    }
}
