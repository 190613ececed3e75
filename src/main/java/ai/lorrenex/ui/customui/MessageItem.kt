/*
 * Builds fixed-height labelled rows for message detail screens. MessageBaseItem draws an 80dp
 * title on the left and passes a weighted, start-padded Modifier to its content lambda, which
 * hands it to one of the three content composables. Those show two-line text, an async-loaded icon
 * beside one text line, or two stacked single lines. The lowercase wrappers resolve synonym
 * arguments by taking the first non-null value, falling back to an empty string and to the plain
 * modifier.
 */
package ai.lorrenex.ui.customui

import ai.lorrenex.config.getWalletManager
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The row height is fixed at itemHeight (default 48dp). Because the title keeps a fixed 80dp
 * width, values in stacked rows start at the same x position.
 */
@Composable
internal fun MessageBaseItem(
    title: String,
    itemHeight: Dp = 48.dp,
    content: @Composable RowScope.(modifier: Modifier) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(itemHeight)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        StableText(
            text = title,
            modifier = Modifier
                .wrapContentHeight()
                .width(80.dp),
            color = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp
        )
        // weight(1f) exists only inside RowScope, so the modifier is built here and passed in.
        // Weight comes before padding, so the 8dp sits inside the weighted slot. On a 360dp screen
        // the slot is 360 - 24 - 80 = 256dp, which leaves 248dp for content.
        content(
            Modifier
                .weight(1f)
                .padding(start = 8.dp)
        )
    }
}

/**
 * The modifier must be the one MessageBaseItem supplies, or the text gets no weight and no start
 * padding.
 */
@Composable
internal fun RowScope.MessageItemContentOne(content: String, modifier: Modifier){

    StableText(
        text = content,
        modifier = modifier,
        color = MaterialTheme.colorScheme.tertiary,
        fontSize = 14.sp,
        maxLines = 2

    )
}

/**
 * When defaultIcon is not passed, it is read from getWalletManager() on each call.
 */
@Composable
internal fun RowScope.MessageItemContentThree(
    icon:String,
    @DrawableRes defaultIcon: Int = getWalletManager().activeIcon.lightIcon,
    content: String,
    modifier: Modifier


){

    // Top alignment keeps the icon level with the first text line rather than centred on it.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top

    ) {

        // The padding comes after size, so the 4dp end gap is taken from inside the 20dp box. The
        // image draws 16dp wide. The default icon shows both while loading and when the load
        // fails.
        AsyncImage(
            model = icon,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .padding(end = 4.dp),
            placeholder = painterResource(defaultIcon),
            error = painterResource(defaultIcon),


            )

        StableText(
            text = content,
            modifier = Modifier
                .wrapContentHeight(),
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 14.sp,
            maxLines = 1

        )
    }

}

@Composable
internal fun RowScope.MessageItemContentTwo(topContent: String, bottomContent:String,  modifier: Modifier){


    // The top line uses tertiary colour like the other values. The bottom line uses onSecondary,
    // matching the title colour.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        StableText(
            text = topContent,
            modifier = Modifier
                .wrapContentHeight(),
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 14.sp,
            maxLines = 1

        )
        StableText(
            text = bottomContent,
            modifier = Modifier
                .wrapContentHeight(),
            color = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp,
            maxLines = 1

        )

    }
}

/*
 * The names and argument names the screens use for the three item contents above; each
 * caller passes one of the synonyms for the text and for the modifier.
 */
@Composable
internal fun RowScope.messageItemContentOne(
    text: String? = null,
    itemContent: String? = null,
    content: String? = null,
    modifier: Modifier = Modifier,
    modifierSelf: Modifier? = null,
) = MessageItemContentOne(text ?: itemContent ?: content ?: "", modifierSelf ?: modifier)

/**
 * topText wins over topContent, bottomText over bottomContent, and modifierSelf over modifier.
 */
@Composable
internal fun RowScope.messageItemContentTwo(
    topText: String? = null,
    bottomText: String? = null,
    topContent: String? = null,
    bottomContent: String? = null,
    modifier: Modifier = Modifier,
    modifierSelf: Modifier? = null,
) = MessageItemContentTwo(
    topContent = topText ?: topContent ?: "",
    bottomContent = bottomText ?: bottomContent ?: "",
    modifier = modifierSelf ?: modifier
)

/**
 * imageUrl wins over leftIconUrl, and itemContent wins over rightText. defaultIcon is not exposed
 * here, so the wallet manager's light icon is always the fallback.
 */
@Composable
internal fun RowScope.messageItemContentThree(
    imageUrl: String? = null,
    leftIconUrl: String? = null,
    itemContent: String? = null,
    rightText: String? = null,
    modifier: Modifier = Modifier,
    modifierSelf: Modifier? = null,
) = MessageItemContentThree(
    icon = imageUrl ?: leftIconUrl ?: "",
    content = itemContent ?: rightText ?: "",
    modifier = modifierSelf ?: modifier
)
