/*
 * Holds the video URL and cover image URL that the player reads.
 */
package ctrip.base.ui.mediatools.selector.widget.player

class MediaSelectoVideoPlayerParams {
    /**
     * 视频地址
     */
    var videoUrl: String = ""

    /**
     * 视频封面图
     */
    var coverImageUrl: String? = ""
}
