package com.bratelio.sticker.pojo;

/**
 * An element of an OnlineCard's previews or datas list, parsed from the card JSON. Nothing reads
 * its fields yet.
 */
public class OnlineCardItem {
}
