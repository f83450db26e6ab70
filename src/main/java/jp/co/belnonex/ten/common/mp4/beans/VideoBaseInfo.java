package jp.co.belnonex.ten.common.mp4.beans;

/**
 * Project: mp4-common <br>
 * File: VideoBaseInfo.java <br>
 * Base info header (udat entry 0); the same fields as a frame header.
 *
 */
public final class VideoBaseInfo extends VideoFrame {
}
