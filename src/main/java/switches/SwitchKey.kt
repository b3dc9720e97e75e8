package switches

/**
 * The keyboard tab's switches: sticker entry in WhatsApp, Messenger and Telegram.
 */
enum class SwitchKey(val key: String) {
    WA("switch_sticker_entry_wa"),
    MSG("switch_sticker_entry_msg"),
    TG("switch_sticker_entry_tg")
}
