/*
 * Shows a bottom sheet that lets the user receive funds: it renders the wallet key from
 * MainViewModel as a QR code with a logo, prints the key as text, and offers a button that copies
 * it to the clipboard. ReceiveBottomSheet gets the activity-scoped model and hosts the sheet,
 * whose content lambda hands a layout reference to ReceiveBottomSheetContent. That content places
 * the QR image below that reference, then an address card below the image. Closing the sheet goes
 * back through the model's receive-sheet visibility flag.
 */
package ai.lorrenex.ui.bottomsheet

import ai.selbenex.utils.QrcodeUtil
import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableFullModalBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MainViewModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.AppLogger

/**
 * Needs a composition whose LocalContext is a ComponentActivity; the cast throws otherwise.
 * Dismissal only clears the model flag, so whatever shows the sheet must react to that flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReceiveBottomSheet(receiveSheetState: SheetState) {
    val activity = LocalContext.current as ComponentActivity
    // Passing the activity as the owner returns the activity-wide MainViewModel instance rather
    // than a new one scoped to this composable.
    val model: MainViewModel = viewModel(MainViewModel::class.java, activity)

    StableFullModalBottomSheet(
        title = stringResource(R.string.receive),
        sheetState = receiveSheetState,
        onDismissRequest = { model.setReceiveSheetVisible(false) },
    ) {
        // The content runs inside a ConstraintLayoutScope supplied by the sheet, and `it` is the
        // reference that the QR image is placed beneath.
        ReceiveBottomSheetContent(it, model)
    }
}

@Composable
private fun ConstraintLayoutScope.ReceiveBottomSheetContent(reference: ConstrainedLayoutReference, model: MainViewModel) {
    val address = model.getWalletKeyState().value
    val context = LocalContext.current
    val defaultCopyText = stringResource(R.string.copy)
    val copiedText = stringResource(R.string.copied)
    // Starts as the "copy" label and changes to "copied" after the first click. With no keys on
    // remember, it keeps that label while this content stays in composition.
    var copyText by remember { mutableStateOf(defaultCopyText) }

    val drawable = AppCompatResources.getDrawable(context, R.drawable.logo_round_corners)!!

    // The key string is encoded at a requested 400 by 400 size, with the round-corner logo bitmap
    // passed as the centre image.
    val bitmap = QrcodeUtil.createImage(address, 400, 400, drawable.toBitmap())

    // The QR ref lives in the outer scope so the address card below can link its top to the
    // image's bottom.
    val (qrcode) = createRefs()
    // Each side has a 36dp margin (12 + 24), and fillToConstraints makes the width the parent
    // width minus 72dp. On a 360dp sheet the image is 288dp wide, and after its 12dp padding the
    // bitmap is scaled to 264dp.
    Image(
        contentDescription = null,
        painter = BitmapPainter(bitmap!!.asImageBitmap()),
        contentScale = ContentScale.FillWidth,
        modifier = Modifier
            .constrainAs(
                ref = qrcode, constrainBlock = {
                    start.linkTo(parent.start, 12.dp + 24.dp)
                    end.linkTo(parent.end, 12.dp + 24.dp)
                    top.linkTo(reference.bottom, 24.dp)
                    width = Dimension.fillToConstraints
                }
            ).padding(12.dp)
    )

    // The address card sits 36dp below the QR image with 12dp side margins. Its contents scroll
    // vertically inside a 24dp inner padding.
    ConstraintLayout(
        modifier = Modifier
            .background(
                color = MaterialTheme.colorScheme.secondary,
                shape = RoundedCornerShape(12.dp)
            )
            .verticalScroll(rememberScrollState())
            .constrainAs(
                ref = createRef(), constrainBlock = {
                    start.linkTo(parent.start, 12.dp)
                    end.linkTo(parent.end, 12.dp)
                    top.linkTo(qrcode.bottom, 36.dp)
                    width = Dimension.fillToConstraints
                }
            )
            .wrapContentHeight()
            .padding(24.dp)
    ) {
        val (address_label, address_text) = createRefs()

        StableText(
            text = stringResource(R.string.address),
            color = MaterialTheme.colorScheme.onSecondary,
            modifier = Modifier.constrainAs(
                ref = address_label,
                constrainBlock = {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                }
            ),
            fontSize = 16.sp
        )

        // Width fills to the card's right edge so long keys wrap, but they are cut off after three
        // lines.
        StableText(
            text = address,
            color = Color.Black,
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp).constrainAs(
                ref = address_text,
                constrainBlock = {
                    start.linkTo(parent.start)
                    top.linkTo(address_label.bottom)
                    width = Dimension.fillToConstraints
                }
            ),
            fontSize = 20.sp,
            maxLines = 3
        )

        // The copy button is centred between the card's edges and pinned between the address text
        // and the card's bottom. The card's height comes from this chain.
        Row(
            modifier = Modifier.background(
                color = MaterialTheme.colorScheme.background,
                shape = RoundedCornerShape(16.dp)
            ).padding(12.dp, 8.dp).constrainAs(ref = createRef(), constrainBlock = {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(address_text.bottom)
                bottom.linkTo(parent.bottom)
            }).clickable {
                // The clip is labelled "address" and holds the same key string that is shown and
                // encoded in the QR code.
                val myClipboardData = ClipData.newPlainText("address", address)
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(myClipboardData)

                // Changing this state recomposes the label below to show "copied". A toast-style
                // message is also raised through AppLogger with the same text.
                copyText = copiedText
                AppLogger.showMessage(copiedText)
            },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.copy_icon),
                contentDescription = null,
                modifier = Modifier.padding(end = 4.dp)
            )

            StableText(
                text = copyText,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.inter_regular)),
                textAlign = TextAlign.Center
            )
        }
    }
}
