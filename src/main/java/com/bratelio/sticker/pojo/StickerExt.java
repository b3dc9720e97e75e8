package com.bratelio.sticker.pojo;

/**
 * Extra data of one sticker in an exported pack (written to and read from the pack's
 * "stickers_ext" JSON): how it is used, its file name and its info text.
 */
public class StickerExt {
    private String usage;
    private String fileName;
    private String info;

    public StickerExt(String usage, String fileName, String info) {
        this.usage = usage;
        this.fileName = fileName;
        this.info = info;
    }

    public String getFileName() {
        return fileName;
    }

    public String getInfo() {
        return info;
    }
}
