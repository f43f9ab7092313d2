package ctrip.common.pic.support;

/**
 * A video of the legacy picker: the album's video model under the package the picker imports.
 */
public class VideoInfo extends ctrip.business.pic.album.model.VideoInfo {
}
