package com.talrabex.tv.ui.movies

import com.talrabex.data.model.CategoryEntity

/**
 * Function to toggle category hidden state
 */
internal fun toggleCategoryHidden(vm: MoviesViewModel, category: CategoryEntity) {
    // Passes the category straight to the view model, which flips its hidden flag.
    vm.toggleCategoryHidden(category)
}
