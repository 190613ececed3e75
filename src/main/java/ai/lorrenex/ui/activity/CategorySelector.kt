package ai.lorrenex.ui.activity

import androidx.compose.runtime.MutableState

internal class CategorySelector(
    private val category: String,
    private val selectedCategoryDelegate: MutableState<String>,
) : Function0<Unit> {

    /**
     * Selection goes through AssetDetailCategoryStore, which receives the state holder too.
     */
    override fun invoke() {
        AssetDetailCategoryStore.select(selectedCategoryDelegate, this.category)
    }
}

/**
 * Holds the asset detail screen's category selection: selecting writes the category into the
 * screen's state holder, which recomposes what reads it.
 */
internal object AssetDetailCategoryStore {
    fun select(selectedCategory: MutableState<String>, category: String) {
        selectedCategory.value = category
    }
}
