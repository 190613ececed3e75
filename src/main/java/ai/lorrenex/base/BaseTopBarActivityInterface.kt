package ai.lorrenex.base

import androidx.compose.runtime.Composable

interface BaseTopBarActivityInterface<VM> {
    @Composable
    fun getTitle(): String

    @Composable
    fun renderContent(viewModel: VM)

    @Composable
    fun TopBarView(mViewModel: VM){
        // renderContent is placed inside BaseTopBarView, which also receives the title.
        BaseTopBarView(title = getTitle()){
            renderContent(mViewModel)
        }
    }
}
