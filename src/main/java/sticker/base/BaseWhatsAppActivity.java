/*
 * Activities built on this base pass every activity result to WhatsAppHelper.onInstallResult after
 * the superclass handles it, so the pack install flow receives its ADD_PACK result.
 */
package sticker.base;

import android.content.Intent;

import app.helpers.WhatsAppHelper;

public abstract class BaseWhatsAppActivity extends app.deeplink.BaseStickerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WhatsAppHelper.onInstallResult(this, requestCode, resultCode, data);
    }
}
