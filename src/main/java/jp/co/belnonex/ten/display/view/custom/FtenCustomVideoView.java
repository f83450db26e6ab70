/*
 * A VideoView that can grab a still of the current playback position. setVideoURI records the URI
 * before passing it on, and getBitmap later reads the file path from that URI.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.VideoView;

import jp.co.belnonex.ten.common.utils.BitmapUtils;

/**
 * 動画再生ビュー<br>
 * 再生位置の画像を取得できます。
 */
public final class FtenCustomVideoView extends VideoView {

    /** 再生対象 */
    private Uri uri = null;

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     */
    public FtenCustomVideoView(Context context) {
        super(context);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // getBitmap depends on this: until a URI is set, uri is null and getBitmap throws
        // IOException.
        this.uri = uri;
        super.setVideoURI(uri);
    }

    /**
     * 再生位置の画像を取得する。
     *
     * @return 再生位置の画像(描画可能)
     * @throws IOException 画像取得失敗
     */
    public Bitmap getBitmap() throws IOException {
        // getCurrentPosition is in milliseconds. Multiplying by 1000L in long gives microseconds
        // without int overflow, so 1500 ms becomes 1500000.
        try {
            // 再生位置(ms)をμsに換算
            Bitmap frame = BitmapUtils.getBitmap(uri.getPath(), getCurrentPosition() * 1000L);
            // The frame is copied into a mutable ARGB_8888 bitmap so callers can draw on it.
            return frame.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            // Any failure, including a null uri or a null frame, is rethrown as IOException naming
            // the URI.
            throw new IOException("failed to get the frame of " + uri, e);
        }
    }
}
