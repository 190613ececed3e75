/*
 * Draws one 44dp-high clickable settings row from a StableItemInterface, built left to right as an
 * optional icon, the title, an optional hint, optional custom content and a forward arrow. The
 * concrete item type decides three things: what a click does, where the icon comes from and which
 * hint text is shown. A new item class therefore needs a branch in each of these `when` blocks to
 * get its icon and hint.
 */
package ai.lorrenex.ui.customui

import ai.lorrenex.R
import ai.lorrenex.data.local.stableitem.StableActivityInterface
import ai.lorrenex.data.local.stableitem.StableActivityItemData
import ai.lorrenex.data.local.stableitem.StableCustomItemData
import ai.lorrenex.data.local.stableitem.StableItemClickInterface
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.data.local.stableitem.StableItemInterface
import ai.lorrenex.data.local.stableitem.StableItemNetData

import android.content.Intent

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import unnamed.TextStyles

/**
 * 列表项
 * */
@Composable
fun StableActivityItem(stableItemData: StableItemInterface) {
    val context = LocalContext.current
    val modifier = Modifier
        .padding(start = 12.dp, end = 12.dp)
        .fillMaxWidth()
        .height(44.dp)
        .clickable {
            // The activity branch is checked first, so an item that implements both interfaces
            // starts an activity and never reaches itemClick. An item that implements neither does
            // nothing on click.
            when (stableItemData) {
                is StableActivityInterface -> {
                    // intentPutExtraClick receives the new Intent and can add extras before
                    // startActivity runs.
                    context.startActivity(Intent(context, stableItemData.activityClazz).apply {
                        stableItemData.intentPutExtraClick(this)
                    })
                }

                is StableItemClickInterface -> {
                    stableItemData.itemClick(stableItemData)
                }
            }
        }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The `!!` after the `when` throws if the type is not one of the three listed, or if
        // itemIcon is null even though itemIconIsNull returned false.
        if (stableItemData.itemIconIsNull().not()) { // 图标不是null
            Icon(
                painter = when (stableItemData) {
                    is StableActivityItemData -> {
                        painterResource(id = stableItemData.itemIcon!!)
                    }

                    is StableItemData -> {
                        stableItemData.itemIcon
                    }

                    is StableCustomItemData -> {
                        painterResource(id = stableItemData.itemIcon!!)
                    }

                    else -> {
                        null
                    }
                }!!,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.tertiary
            )
        } else { // 为null的情况下只处理网络图片
            // A network item is the only kind that still gets an image here. defaultIcon is used
            // as both the placeholder and the error image, so when it is null nothing shows while
            // the image loads or after it fails.
            if (stableItemData is StableItemNetData) {
                val defaultPainter = stableItemData.defaultIcon?.let { painterResource(id = it) }
                AsyncImage(
                    model = stableItemData.itemIcon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    placeholder = defaultPainter,
                    error = defaultPainter
                )
            }
        }
        // The title has weight 1f, so it takes the leftover width and pushes the hint and arrow to
        // the end. It keeps to one line and ellipsizes.
        StableText(
            stableItemData.returnItemName(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            style = TextStyles.titleStyle(MaterialTheme.colorScheme),
            multiLines = false,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // StableCustomItemData falls into the `else` branch, so for that type this draws an empty
        // hint. Hints are capped at 200dp wide and may wrap.
        if (stableItemData.itemHintIsNull().not()) {
            StableText(
                text = when (stableItemData) {
                    is StableActivityItemData -> {
                        stableItemData.itemHint
                    }

                    is StableItemData -> {
                        stableItemData.itemHint
                    }

                    is StableItemNetData -> {
                        stableItemData.itemHint
                    }

                    else -> {
                        ""
                    }
                },
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .widthIn(max = 200.dp),
                style = TextStyles.hintStyle(MaterialTheme.colorScheme),
                overflow = TextOverflow.Ellipsis,
                multiLines = true
            )
        }
        // customContent runs with this Row as its receiver, so its content sits inline just before
        // the arrow.
        if (stableItemData is StableCustomItemData) {
            stableItemData.customContent.invoke(this)
        }
        // The forward arrow is drawn for every item type.
        Image(
            painter = painterResource(id = R.drawable.settings_forward_icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }
}
