package com.talrabex.data.repo

import com.talrabex.data.dao.HiddenCategoryDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.HiddenCategoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Repository for managing hidden categories
 * 
 * Hidden categories are stored per profile and content type.
 */
class HiddenCategoriesRepository(
    private val hiddenCategoryDao: HiddenCategoryDao
) {
    companion object {
        private const val TAG = "HiddenCategoriesRepo"
    }

    /**
     * Get all hidden category IDs for a profile and content type
     */
    suspend fun getHiddenCategoryIds(profileName: String, contentType: ContentType): Set<String> =
        withContext(Dispatchers.IO) {
            // Converting to a set drops duplicate IDs and makes membership checks constant time
            // for filtering.
            hiddenCategoryDao.getHiddenCategoryIds(profileName, contentType).toSet()
        }

    /**
     * Observe hidden category IDs for a profile and content type
     */
    fun observeHiddenCategoryIds(profileName: String, contentType: ContentType): Flow<Set<String>> =
        hiddenCategoryDao.observeHiddenCategories(profileName, contentType).map { list ->
            list.map { it.categoryServerId }.toSet()
        }

    /**
     * Observe all hidden categories (with names) for a profile and content type
     */
    fun observeHiddenCategories(profileName: String, contentType: ContentType): Flow<List<HiddenCategoryEntity>> =
        hiddenCategoryDao.observeHiddenCategories(profileName, contentType)

    /**
     * Check if a specific category is hidden
     */
    fun isCategoryHidden(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String
    ): Flow<Boolean> = hiddenCategoryDao.isHidden(profileName, contentType, categoryServerId)

    /**
     * Hide or unhide a category (toggle)
     */
    suspend fun toggleHidden(
        profileName: String,
        contentType: ContentType,
        category: CategoryEntity
    ): Unit = withContext(Dispatchers.IO) {
        // Toggle is a read followed by a write with no lock or transaction here, so two concurrent
        // toggles on the same category can both see the same state and act on it.
        val existing = hiddenCategoryDao.getHiddenCategory(
            profileName = profileName,
            contentType = contentType,
            categoryServerId = category.category_id
        )

        // Presence of a stored row is the only hidden flag: a row means hidden, no row means
        // visible.
        if (existing != null) {
            // Category is hidden, unhide it
            hiddenCategoryDao.unhide(existing)
        } else {
            // Category is visible, hide it
            val entity = HiddenCategoryEntity(
                profileName = profileName,
                contentType = contentType,
                categoryServerId = category.category_id,
                categoryName = category.category_name
            )
            // The category name is copied into the row so observers of hidden categories can show
            // a name without loading the category list.
            hiddenCategoryDao.hide(entity)
        }
    }

    /**
     * Filter a list of categories to exclude hidden ones
     */
    suspend fun filterHiddenCategories(
        categories: List<CategoryEntity>,
        profileName: String,
        contentType: ContentType
    ): List<CategoryEntity> = withContext(Dispatchers.IO) {
        // Reads one snapshot of hidden IDs; a toggle made after this read is not reflected in the
        // returned list.
        val hiddenIds = getHiddenCategoryIds(profileName, contentType)
        // With nothing hidden, the input list is returned as is rather than a filtered copy.
        if (hiddenIds.isEmpty()) {
            categories
        } else {
            // Matching is by category_id only, compared against the stored categoryServerId;
            // categories with the same id in another profile or content type are unaffected.
            categories.filterNot { it.category_id in hiddenIds }
        }
    }

    /**
     * Clear all hidden categories for a profile and content type
     */
    suspend fun clearAll(profileName: String, contentType: ContentType): Unit =
        withContext(Dispatchers.IO) {
            // Scoped to one profile and content type; other profiles' hidden categories remain.
            hiddenCategoryDao.clearAll(profileName, contentType)
        }
}
