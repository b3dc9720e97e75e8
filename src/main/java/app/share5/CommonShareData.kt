package app.share5

import android.app.Activity
import shareimage.ShareImageData
import java.lang.ref.WeakReference

/**
 * 通用分享数据模型。
 */
data class CommonShareData(
    /**
     * 分享图片数据
     */
    val shareImgData: ShareImageData? = null,
    
    /**
     * 分享链接
     */
    val shareLink: String? = null,
    
    /**
     * 默认分享链接
     */
    val defaultShareLink: String? = null,
    
    /**
     * 短 ID
     */
    val shortId: String? = null,
    
    /**
     * Activity 弱引用
     */
    val activityRef: WeakReference<Activity>? = null
)
