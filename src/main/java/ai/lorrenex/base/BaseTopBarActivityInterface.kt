package ai.lorrenex.base

import androidx.compose.runtime.Composable

interface BaseTopBarActivityInterface<VM> {
    @Composable
    fun activityTitle(): String

    @Composable
    fun contentView(mViewModel: VM)

    @Composable
    fun TopBarView(mViewModel: VM){
        // contentView is placed inside BaseTopBarView, which also receives the title.
        BaseTopBarView(activityTitle = activityTitle()){
            contentView(mViewModel)
        }
    }
}
