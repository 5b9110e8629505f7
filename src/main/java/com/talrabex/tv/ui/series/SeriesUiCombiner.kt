package com.talrabex.tv.ui.series

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.SeriesEntity

private class SeriesUiCombiner {
    operator fun invoke(
        cats: List<CategoryEntity>,
        sel: Int?,
        list: List<SeriesEntity>,
    ): SeriesUiState {
        // loading is always false because all three inputs have already arrived.
        return SeriesUiState(categories = cats, selectedCategoryId = sel, series = list, loading = false)
    }
}
