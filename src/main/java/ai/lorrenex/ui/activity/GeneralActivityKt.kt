/*
 * Renders a settings screen with currency, language and theme rows, and a bottom sheet for
 * changing one of them. Tapping a row fills shared remembered state (sheet title, dialog type,
 * candidate list and current selection) and then sets the view model's loading flag, which here
 * means "show the sheet". Picking an item hides the sheet and clears the flag. If the choice
 * differs from the current one, it is applied according to the dialog type: theme and language are
 * written to StableConfig and the main activity is started again, while currency goes to the view
 * model. createThemeItem turns an AppThemeState into an item whose label is a string resource.
 */
package ai.lorrenex.ui.activity

import ai.selbenex.utils.LanguageUtil
import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.local.AppThemeState
import ai.lorrenex.data.local.GeneralDialogType
import ai.lorrenex.data.local.SaveItemIdInterface
import ai.lorrenex.data.local.SaveItemInterface
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.ui.bottomsheet.SaveItemBottomSheet
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.viewmodel.GeneralViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import unnamed.languageLocaleOf

@Composable
fun GeneralActivityContent() {
    // The view model is scoped to the hosting ComponentActivity, so other composables using that
    // owner share it; the cast throws if the context is not a ComponentActivity.
    val generalViewModel: GeneralViewModel = viewModel(LocalContext.current as ComponentActivity)
    val activity = LocalContext.current as Activity
    val loading = generalViewModel.loading.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val bottomSheetTitle = remember { mutableStateOf("") }
    val generalDialogType = remember { mutableStateOf(GeneralDialogType.Currency) }
    // A plain ArrayList, not Compose state, so clearing or filling it does not itself recompose;
    // the sheet sees new content only because loading flips to true afterwards.
    val itemData = remember { arrayListOf<SaveItemInterface>() }
    val selectItem = remember { mutableStateOf<SaveItemInterface?>(null) }

    // These lazies are not remembered, so each recomposition builds them again from StableConfig's
    // current values; the hints below force them right away.
    val defaultTheme = lazy { createThemeItem(StableConfig.getAppThemeState().value) }
    // The inner lazy defers reading the language until the item's value or name is first asked
    // for.
    val defaultLocale = lazy { LocaleItem(lazy { StableConfig.getLanguage() }) }
    val defaultCurrency = lazy { CurrencyItem() }
    val items = listOf(
        StableItemData(
            itemName = stringResource(R.string.currency),
            itemHint = defaultCurrency.value.itemName(),
            clickAction = { item ->
                bottomSheetTitle.value = item.returnItemName()
                generalViewModel.getBaseCoin { baseCoinList ->
                    generalDialogType.value = GeneralDialogType.Currency
                    itemData.clear()
                    itemData.addAll(baseCoinList.toList())
                    selectItem.value = defaultCurrency.value
                    // Loading is set last, inside the callback, so the sheet opens only after the
                    // list and a non-null selection are in place.
                    generalViewModel.setLoading(true)
                }
            }),
        StableItemData(
            itemName = stringResource(R.string.language),
            itemHint = defaultLocale.value.itemName(),
            clickAction = {
                bottomSheetTitle.value = it.returnItemName()
                generalDialogType.value = GeneralDialogType.Language
                itemData.clear()
                itemData.addAll(generalViewModel.nameItems)
                selectItem.value = defaultLocale.value
                generalViewModel.setLoading(true)
            }),
        StableItemData(
            itemName = stringResource(R.string.theme),
            itemHint = stringResource(defaultTheme.value.itemNameId()),
            clickAction = {
                bottomSheetTitle.value = it.returnItemName()
                generalDialogType.value = GeneralDialogType.Theme
                itemData.clear()
                itemData.addAll(generalViewModel.idItems)
                selectItem.value = defaultTheme.value
                generalViewModel.setLoading(true)
            })
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        items.forEach {
            StableActivityItem(stableItemData = it)
        }
    }
    // The sheet is shown only while loading is true; dismissing it without a choice just clears
    // the flag.
    if (loading.value) {
        // The `!!` on selectItem relies on every row's click action setting a selection before it
        // sets loading to true.
        SaveItemBottomSheet(
            bottomSheetTitle.value,
            itemData,
            selectItem.value!!,
            sheetState,
            { generalViewModel.setLoading(false) }
        ) { item ->
            coroutineScope.launch {
                // Runs in a launched coroutine, so the code below applies the choice before the
                // hide animation finishes.
                sheetState.hide()
                generalViewModel.setLoading(false)
            }

            //not change returns directly
            if (null == selectItem.value || selectItem.value?.itemValue() == item.itemValue()) return@SaveItemBottomSheet

            selectItem.value = item
            // The branch comes from the type stored by whichever row opened the sheet.
            when (generalDialogType.value) {
                GeneralDialogType.Theme -> {
                    // The item value is turned into a string and resolved back to an AppThemeState
                    // by name.
                    StableConfig.setAppTheme(
                        AppThemeState.getAppThemeFromName(
                            item.itemValue().toString()
                        )
                    )
                    // The main activity is started again so the new theme takes effect.
                    generalViewModel.startMainActivity(activity)
                }

                GeneralDialogType.Language -> {
                    StableConfig.setLanguage(
                        languageLocaleOf(item.itemValue().toString())
                    )
                    // Language is also saved through LanguageUtil, as well as in StableConfig.
                    LanguageUtil.saveLanguageBySp(
                        item.itemValue().toString()
                    )
                    generalViewModel.startMainActivity(activity)
                }

                GeneralDialogType.Currency -> {
                    // Currency needs no restart here; the view model receives the activity and the
                    // chosen id.
                    generalViewModel.chooseBaseCoin(
                        activity, item.itemValue().toString()
                    )
                }
            }
        }
    }
}

/**
 * The value is the theme's enum name, which is the form getAppThemeFromName resolves and the form
 * the equality check before applying a choice compares.
 */
fun createThemeItem(appThemeState: AppThemeState) = object : SaveItemIdInterface {
    override fun itemNameId(): Int {
        return appThemeState.themeNameStringID
    }

    override fun itemValue(): Any {
        return appThemeState.name
    }
}
