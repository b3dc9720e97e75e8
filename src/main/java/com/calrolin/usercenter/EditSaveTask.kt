/*
 * Holds one pending save-and-publish job as a plain data record. UserCenterPublisher reads it back
 * from JSON and passes it field by field to editSavePublisher, where templateId fills the
 * styleTemplate slot.
 */
package com.calrolin.usercenter

data class EditSaveTask(
    val templateId: String? = null,

    val imgUri: String,

    val portal: String,

    /** 是否发布帖子 */
    val publish: Boolean = false,

    /**
     * 换背景时的背景id
     */
    val bgId: String? = null,

    /**
     * 换背景时的背景path
     */
    val bgPath: String? = null,

    /**
     * 发布帖子时，当前风格模板的tid
     */
    val styleTid: String? = null,

    val classification: String? = null,
) {
    override fun toString(): String {
        return "EditSavePublishTask(templateId=$templateId, imgUri=$imgUri, portal=$portal, publish=$publish, bgId=$bgId, bgPath=$bgPath, styleTid=$styleTid, classification=$classification)"
    }
}
