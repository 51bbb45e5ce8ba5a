package com.jalneno.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.nfc.NfcAdapter
import android.provider.Settings
import android.util.Base64
import android.util.TypedValue
import android.widget.Toast
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.jalneno.R
import com.jalneno.util.DialogUtils
import kotlin.math.roundToInt

fun Int.dpToPixel(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).roundToInt()

/** Where the content starts below the detail screens' banner: the banner's height (width / 1.9). */
fun Context.getEventDetailGuidelineBegin(): Int = (resources.displayMetrics.widthPixels / 1.9).roundToInt()

fun Context.setClipBoard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text))
    Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
}

/**
 * Encodes this text as a size x size QR code; with [transparent] the light modules are left
 * transparent instead of white.
 */
fun String.generateQrCode(size: Int, context: Context, transparent: Boolean = false): Bitmap? {
    if (isEmpty()) return null
    val matrix = QRCodeWriter().encode(this, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    val light = if (transparent) Color.TRANSPARENT else Color.WHITE
    val dark = context.getColor(android.R.color.black)
    val pixels = IntArray(size * size) { i -> if (matrix.get(i % size, i / size)) dark else light }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/** Decodes a base64 image, with or without a "data:image/...;base64," prefix. */
fun String.renderBase64(context: Context): Bitmap? {
    val bytes = Base64.decode(substringAfter("base64,"), Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

fun Context?.canDeviceUseTapPayment(): Boolean = this?.let { NfcAdapter.getDefaultAdapter(it) } != null

/** Asks the user to switch NFC on when it is off; [onDecline] runs when they refuse. */
fun Context.promptEnableNFCIfNeeded(onDecline: () -> Unit) {
    val adapter = NfcAdapter.getDefaultAdapter(this) ?: return onDecline()
    if (adapter.isEnabled) return
    DialogUtils.showQuestion(this, getString(R.string.enable_nfc_message), R.string.cancel, R.string.enable_nfc,
        onCancel = onDecline) {
        startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
    }
}
