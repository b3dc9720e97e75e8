package com.bratelio.sticker.moudle.maker;

/**
 * One material of a sticker's style template, as parsed from the template JSON: its kind
 * ("text", ...) and the id of the template element it fills.
 */
public class Material {
    private String material;
    private String tid;

    public String getMaterial() {
        return material;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
