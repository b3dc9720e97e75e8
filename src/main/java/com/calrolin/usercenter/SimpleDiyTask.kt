/*
 * Holds one pending simple DIY publish job as a data record. UserCenterPublisher restores it from
 * JSON and passes every field, in declaration order, to simpleDiyPublisher. Unlike in
 * EditSaveTask, bgPath is declared non-null here.
 */
package com.calrolin.usercenter

data class SimpleDiyTask(
    val styleTemplate: String? = null,

    val imgUri: String,

    val portal: String,

    /** 是否发布帖子 */
    val publish: Boolean = false,

    /**
     * 换背景时的背景path
     */
    val bgPath: String,

    /**
     * 发布帖子时，当前风格模板的tid
     */
    val styleTid: String? = null,

    val classification: String? = null,

    /**
     * 发布的tag参数
     */
    val tags: List<String>? = null,

    val sendEditorSaveUploadSucc: Boolean = false
) {

    override fun toString(): String {
        return "SimpleDIYPublishTask(styleTemplate=$styleTemplate, imgUri=$imgUri, portal=$portal, publish=$publish, bgPath=$bgPath, styleTid=$styleTid, classification=$classification, tags=$tags, sendEditorSaveUploadSucc=$sendEditorSaveUploadSucc)"
    }
}
