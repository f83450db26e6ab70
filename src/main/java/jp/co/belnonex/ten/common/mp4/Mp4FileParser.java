/*
 * Reads an MP4 file box by box and keeps two things: the raw mdat box and the udat table of
 * (offset, length) entries that point into it. Entry 0 is decoded as a 48-byte base record and
 * every later entry as a run of 64-byte frame records. parse sets the order of steps. load fills
 * mp4DataInfo, checkUdatInfo then checks each entry against the mdat buffer before extract reads
 * it, and parseVideoFrameInfo builds the base info and frame maps. Finally videoFrameSetDirection
 * gives every frame a 16-point direction and an enable flag. close drops all results and closes
 * the stream.
 */
package jp.co.belnonex.ten.common.mp4;

import com.coremedia.iso.IsoTypeReader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.common.mp4.beans.MP4DataInfo;
import jp.co.belnonex.ten.common.mp4.beans.UdatInfo;
import jp.co.belnonex.ten.common.mp4.beans.VideoBaseInfo;
import jp.co.belnonex.ten.common.mp4.beans.VideoConst.IconId;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.common.utils.CommonUtils;

/**
 * mp4ファイル解析
 */
public final class Mp4FileParser implements Closeable {

	/**
	 * One frame record. The field reads in getVideoFrames add up to exactly 64 bytes.
	 */
	private static final int SIZE_FRAME_BYTES = 64;
	/**
	 * One base record. The reads in getBaseInfo total 48 bytes, and checkUdatInfo requires entry 0
	 * to be at least this long.
	 */
	private static final int SIZE_BASE_INFO_BYTES = 48;
	/**
	 * An 8-byte box header, 4 skipped bytes, then a 4-byte entry count.
	 */
	private static final int SIZE_UDAT_HEADER = 16;
	/**
	 * Each entry is a 4-byte offset followed by a 4-byte length.
	 */
	private static final int SIZE_UDAT_ENTRY = 8;
	/**
	 * Longitude and latitude are stored in 3 bytes each.
	 */
	private static final int SIZE_3 = 3;
	private static final int SIZE_12 = 12;

	private static final String UDAT = "udat";
	private static final String MDAT = "mdat";
	
	/**
	 * Masks a signed int to its unsigned value, so a getInt of -1 becomes 4294967295.
	 */
	private static final long MAX_UINT = 4294967295L;
	
	/**
	 * Box types that load descends into. udat and mdat are listed too, so after being copied their
	 * contents are also scanned as child boxes.
	 */
	private static final List<String> CONTAINERS = new ArrayList<String>(Arrays.asList("moov", "trak", "mdia", "minf", "udta", "stbl", UDAT, MDAT));
	
	/**
	 * Opened by parse and left open after it returns, until close.
	 */
	private FileInputStream fis = null;
	
	//Mp4データ
	private VideoBaseInfo videoBaseInfo = null;
	
	/**
	 * One map per udat frame entry, in table order. It stays null when no udat entries were found.
	 */
	private List<Map<Integer, VideoFrame>> videoFrameList = null;
	
	private MP4DataInfo mp4DataInfo = new MP4DataInfo();

	public Mp4FileParser(){	}
	
	public VideoBaseInfo getVideoBaseInfo() {
		return videoBaseInfo;
	}
	
	public void setVideoBaseInfo(VideoBaseInfo videoBaseInfo) {
		this.videoBaseInfo = videoBaseInfo;
	}
	
	public List<Map<Integer, VideoFrame>> getVideoFrameList() {
		return videoFrameList;
	}
	
	public MP4DataInfo getMp4DataInfo() {
		return mp4DataInfo;
	}
	
	/**
	 * mp4ファイルを解析して情報を取得
	 * @param filePath mp4ファイルのパス 
	 * @throws IOException 不正なファイルパスの場合、または読み込み時にエラーが起こった場合
	 */
	public void parse(String filePath) throws IOException {
		fis = new FileInputStream(new File(filePath));
		// Offset 0 and size 0 make load scan the whole file.
		load(fis.getChannel(), 0, 0, 0);
		// Must run before parseVideoFrameInfo, since extract positions into the mdat buffer with
		// no checks of its own.
		checkUdatInfo();
		parseVideoFrameInfo();
		//動画のフレームに進行方向を設定
		videoFrameSetDirection();
	}
	
	/**
	 * udatの各位置情報がmdatの範囲内にあることを確認する
	 * @throws IOException 位置情報がmdatの範囲外の場合
	 */
	private void checkUdatInfo() throws IOException {
		List<UdatInfo> udatInfo = mp4DataInfo.getUdatInfo();
		// With no entries, parseVideoFrameInfo also does nothing, so videoBaseInfo and
		// videoFrameList stay null.
		if(udatInfo == null || udatInfo.isEmpty()){
			return;
		}
		ByteBuffer buffMdat = mp4DataInfo.getBuffMdat();
		if(buffMdat == null){
			throw new IOException("mdat not found");
		}
		for(int i = 0; i < udatInfo.size(); i++){
			UdatInfo info = udatInfo.get(i);
			long length = info.getLength();
			// Entry offsets are file positions, while the buffer starts at the mdat header: an
			// mdat at 1000 and an offset of 1048 give buffer index 48.
			long start = (long)info.getOffset() - mp4DataInfo.getOffsetMdat();
			// Rejects a negative length or start, an entry that runs past the buffer end, or a
			// base entry shorter than 48 bytes.
			if(length < 0 || start < 0 || start + length > buffMdat.capacity()
					|| (i == 0 && length < SIZE_BASE_INFO_BYTES)){
				throw new IOException("invalid udat entry");
			}
		}
	}
	
	/**
	 * size is an end position in the file, not a length, and a value of 0 or less means the end of
	 * the file. Each pass reads one 8-byte header, handles udat or mdat, recurses into container
	 * types and then jumps to the next sibling.
	 */
	private void load(FileChannel fc, int depth, long offset, long size) throws IOException {
	    fc.position(offset);
	    if(size<=0) {
	    	size = fc.size()+offset;
	    }
	    // Stops once 8 bytes or fewer remain before the end position.
	    while(size - fc.position() > 8) {
	    	
			long startPos = fc.position();
			
	        ByteBuffer bb = ByteBuffer.allocate(8);
	        fc.read(bb);
	        bb.rewind();
	        long boxSize = IsoTypeReader.readUInt32(bb);
	        String boxType = IsoTypeReader.read4cc(bb);
	        
	        if(UDAT.equals(boxType)){//udatの場合udatボックスを抜き出す
	            // The box must hold its 16-byte header, end before the parent's end and fit an
	            // int-sized array.
	            if(boxSize < SIZE_UDAT_HEADER || boxSize > size - startPos || boxSize > Integer.MAX_VALUE){
	                throw new IOException("invalid udat box size");
	            }
	            ByteBuffer bbUdat = ByteBuffer.allocate((int)boxSize);
	            fc.position(startPos);
	            fc.read(bbUdat);
	            // The count sits after the 8-byte header and 4 skipped bytes.
	            bbUdat.position(12);
	            int udatNum = bbUdat.getInt();
	            // The count is bounded so that every entry fits: a 40-byte box leaves 24 bytes, so
	            // at most 3 entries.
	            if(udatNum < 0 || udatNum > bbUdat.remaining() / SIZE_UDAT_ENTRY){
	                throw new IOException("invalid udat count");
	            }
	            List<UdatInfo> udatInfo = new ArrayList<UdatInfo>(udatNum);
	            for(int i = 0; i < udatNum; i++){
	            	UdatInfo info = new UdatInfo();
	            	info.setOffset(bbUdat.getInt());
	            	info.setLength(bbUdat.getInt());
	            	udatInfo.add(info);
	            }
	            // A later udat box replaces the list from an earlier one.
	            mp4DataInfo.setUdatInfo(udatInfo);
	        }
	        
	        if(MDAT.equals(boxType)){//mdatの場合mdatボックス抜き出す
	            if(boxSize < 0 || boxSize > size - startPos || boxSize > Integer.MAX_VALUE
	                    || startPos > Integer.MAX_VALUE){
	                throw new IOException("invalid mdat box size");
	            }
	            // The whole box, header included, is buffered. offsetMdat records where it starts
	            // so that file offsets can be mapped into it.
	            ByteBuffer bbMdat = ByteBuffer.allocate((int)boxSize);
	            fc.position(startPos);
	            fc.read(bbMdat);
	            mp4DataInfo.setBuffMdat(bbMdat);
	            mp4DataInfo.setOffsetMdat((int)startPos);
	        }
	        
	        // ボックスヘッダ(8バイト)の直後から子ボックスを解析する
	        long newOffset = startPos + 8;
	        // Children start right after the 8-byte header, and the parent's end becomes the
	        // child's end bound.
	        if(CONTAINERS.contains(boxType)) {
	            load(fc, depth + 1, newOffset, startPos + boxSize);
	        }
	        // A size of 0 would never move the position forward, so scanning at this level ends.
	        if(boxSize == 0) {
	            break;
	        }
	        // Jumps to the next sibling wherever the recursion left the channel.
	        fc.position(startPos + boxSize);
	    }
	}
	
	/**
	 * 基本情報、動画フレーム情報を解析
	 */
	private void parseVideoFrameInfo(){
		List<UdatInfo> udatInfo = mp4DataInfo.getUdatInfo();
		if(udatInfo != null && !udatInfo.isEmpty()){
			//基本情報を作成
			videoBaseInfo = getBaseInfo(udatInfo.get(0));
			//動画のフレーム情報を作成
			int vFramesSize = udatInfo.size();
			// Entry 0 is the base record, so there are at most size-1 frame maps.
			videoFrameList = new ArrayList<Map<Integer,VideoFrame>>(vFramesSize-1);
			// Frames whose data id differs from the base record's are dropped in getVideoFrames.
			long dataId = videoBaseInfo.getDataId();
			for(int i = 1; i< vFramesSize; i++){
				Map<Integer, VideoFrame> vFrameItem = getVideoFrames(udatInfo.get(i), dataId);
				// getVideoFrames always returns a map, so each frame entry adds one, possibly
				// empty.
				if(vFrameItem != null){
					videoFrameList.add(vFrameItem);
				}
			}
		}
	}
	
	/**
	 * udatInfoが指すデータをmdatから抽出して、ByteBufferとして返す
	 * @param udatInfo 抽出するデータの位置情報
	 * @return 抽出したデータ
	 */
	private ByteBuffer extract(UdatInfo udatInfo) {
		ByteBuffer buffMdat = mp4DataInfo.getBuffMdat();
		int offsetMdat = mp4DataInfo.getOffsetMdat();
		ByteBuffer bb = ByteBuffer.allocate(udatInfo.getLength());
		// Maps the file offset to a buffer index. The returned buffer stays at position 0, ready
		// for the caller to read from its start.
		buffMdat.position(udatInfo.getOffset()-offsetMdat);
		buffMdat.get(bb.array());
		return bb;
	}
	
	/**
	 * udatInfoから基本情報を取得
	 * @param udatInfo 基本情報の位置情報
	 * @return VideoBaseInfoクラスのオブジェクト
	 */
	private VideoBaseInfo getBaseInfo(UdatInfo udatInfo){
		ByteBuffer bb = extract(udatInfo);
		VideoBaseInfo vBaseInfo = new VideoBaseInfo();
		// Bytes 0 trigger, 1 skipped, 2-5 date, 6-8 longitude, 9-11 latitude, 12-13 speed, 14-15
		// unused, 16-21 G values, 22-29 skipped, 30 sw, 31 status, 32-39 skipped, 40-43 timestamp,
		// 44-47 data id.
		vBaseInfo.setTriggerType(bb.get());
		bb.get();
		vBaseInfo.setDateTime(((long)bb.getInt())& MAX_UINT);
		byte[] longitudeLow = new byte[SIZE_3];
		bb.get(longitudeLow);
		vBaseInfo.setLongitude(CommonUtils.convArcSec2Degree(longitudeLow));
		byte[] latitudeLow = new byte[SIZE_3];
		bb.get(latitudeLow);
		vBaseInfo.setLatitude(CommonUtils.convArcSec2Degree(latitudeLow));
		vBaseInfo.setSpeed(bb.getShort());
		bb.getShort();//direction
		vBaseInfo.setGravitySensorX(CommonUtils.getSensorGValue(bb.getShort()));
		vBaseInfo.setGravitySensorY(CommonUtils.getSensorGValue(bb.getShort()));
		vBaseInfo.setGravitySensorZ(CommonUtils.getSensorGValue(bb.getShort()));
		
		bb.getLong();
		vBaseInfo.setSw(bb.get());
		vBaseInfo.setStatus(bb.get());
		bb.getLong();
		vBaseInfo.setTimestamp(((long)bb.getInt())& MAX_UINT);
		vBaseInfo.setDataId(((long)bb.getInt())& MAX_UINT);
		
		return vBaseInfo;
	}
	
	/**
	 * udatInfoから動画のフレーム情報を取得
	 * @param udatInfo フレーム情報の位置情報
	 * @param dataId 基本情報のデータID
	 * @return フレーム番号をキーとした動画フレーム情報
	 */
	private Map<Integer, VideoFrame> getVideoFrames(UdatInfo udatInfo, long dataId){
		// Insertion order follows the records. A repeated frame number replaces the value but
		// keeps its first position.
		Map<Integer, VideoFrame> vFrameList = new LinkedHashMap<Integer, VideoFrame>();
		ByteBuffer bb = extract(udatInfo);
		byte[] bytesVFrameLongitude = new byte[SIZE_3];
		byte[] bytesVFrameLatitude = new byte[SIZE_3];

		// Reads whole 64-byte records until fewer remain: 130 bytes give 2 frames and 2 ignored
		// bytes.
		for(int rest = bb.capacity(); rest>=0 ; rest = bb.capacity() - bb.position()){
			//１フレームのデータより多い場合、ループ処理
			if(rest < SIZE_FRAME_BYTES){
				break;
			}else{
				//動画のフレーム情報を取得
				VideoFrame vFrames = new VideoFrame();
				vFrames.setTriggerType(bb.get());
				bb.get();
				vFrames.setDateTime(((long)bb.getInt())& MAX_UINT);
				bb.get(bytesVFrameLongitude);
				vFrames.setLongitude(CommonUtils.convArcSec2Degree(bytesVFrameLongitude));
				bb.get(bytesVFrameLatitude);
				vFrames.setLatitude(CommonUtils.convArcSec2Degree(bytesVFrameLatitude));
				vFrames.setSpeed(bb.getShort());
				bb.getShort();//direction
				vFrames.setGravitySensorX(CommonUtils.getSensorGValue(bb.getShort()));
				vFrames.setGravitySensorY(CommonUtils.getSensorGValue(bb.getShort()));
				vFrames.setGravitySensorZ(CommonUtils.getSensorGValue(bb.getShort()));
				bb.getLong();
				vFrames.setSw(bb.get());
				vFrames.setStatus(bb.get());
				// The frame record matches the base layout up to byte 31, then has channel 32,
				// picture 33-34, frame 35, size 36-39, timestamp 40-43, id 44, event 45-46, 47-55
				// skipped, timestamp2 56-59 and data id 60-63.
				vFrames.setInputChNo(bb.get());
				vFrames.setPictureNo(bb.getShort());
				vFrames.setFrameNo(bb.get());
				vFrames.setFrameSize(((long)bb.getInt())& MAX_UINT);
				vFrames.setTimestamp(((long)bb.getInt())& MAX_UINT);
				byte id = bb.get();
				vFrames.setId(id);
				vFrames.setEventType(bb.getShort());
				bb.getLong();
				bb.get();
				vFrames.setTimestamp2(((long)bb.getInt())& MAX_UINT);
				long dataId2 = ((long)bb.getInt())& MAX_UINT;
				vFrames.setDataId(dataId2);
				//dataIdが同じ動画フレームで、IDが音声データ以外の場合、動画フレームテーブルに追加
				if(dataId2 == dataId && id != ID_VOICE_DATA){
					vFrameList.put((int)vFrames.getFrameNo(), vFrames);
				}
			}
		}
		return vFrameList;
	}
	
	/**
	 * 動画のフレームに進行方向を設定<br>
	 * VideoFrame.vFrameExInfo.direction : 進行方向種類<br>
	 * VideoFrame.vFrameExInfo.isFrameEnable : フレーム有効化
	 */
	private void videoFrameSetDirection(){

		if(videoFrameList == null){
			return;
		}
		// Flattens all maps into one sequence, in list order and then record order.
		List<VideoFrame> vFrameList = new ArrayList<VideoFrame>();
		for(Map<Integer, VideoFrame> item : videoFrameList){
			for(VideoFrame entry : item.values()){
				vFrameList.add(entry);
			}
		}

		//動画のフレーム数
		int frameCount = vFrameList.size();
		if(frameCount == 0){
			return;
		}

		int firstValidIndex =  -1;
		int lastValidIndex = -1;

		// Seeding with frame 0's own position gives frame 0 no direction.
		double lastLongitude = vFrameList.get(0).getLongitude();
		double lastLatitude = vFrameList.get(0).getLatitude();

		// The history starts at (0,0), so the first frame is compared against that point.
		double prevPrevLongitude = 0;
		double prevPrevLatitude = 0;
		double prevLongitude = 0;
		double prevLatitude = 0;
		IconId prevDirection = IconId.None;

		//1つ前のフレームのgpsフラグ
		boolean prevGps = false;

		//各フレームに対し進行方向と有効フラグをセットする処理
		for(int i = 0; i < frameCount;i++) {
			VideoFrame frame = vFrameList.get(i);

			double currentLongitude = frame.getLongitude();
			double currentLatitude = frame.getLatitude();

			// 進行方向を設定
			frame.vFrameExInfo.direction = calculateDirection(currentLongitude, currentLatitude, lastLongitude, lastLatitude);

			// 進行方向がセットされてない場合の処理
			if(frame.vFrameExInfo.direction == IconId.None && prevDirection != IconId.None) {
				// 1つ前のフレームと進行方向が同じになる
				frame.vFrameExInfo.direction = prevDirection;
			}

			// 有効進行方向がセットされたところを記録する
			if(frame.vFrameExInfo.direction != IconId.None) {
				// A frame with no direction inherits the previous one, so once a direction appears
				// every later frame has one. firstValidIndex marks the first frame with a real
				// direction.
				if(firstValidIndex < 0) {firstValidIndex = i;}
				lastValidIndex = i;
			}

			prevDirection = frame.vFrameExInfo.direction;

			//当り判定による有効フレームセットの処理
			//直前の２フレームとGPS位置が異なる場合、またはgpsフラグが変化した場合のみ、フレームを有効にする
			if((currentLongitude != prevLongitude || currentLatitude != prevLatitude || prevGps != frame.gps)
					&& (currentLongitude != prevPrevLongitude || currentLatitude != prevPrevLatitude || prevGps != frame.gps)) {
				// Enabled when the position differs from both of the previous two frames, or when
				// the gps flag changed. For positions A, B, A, the third frame stays disabled
				// unless gps changed. The flag is never set back to false here.
				frame.vFrameExInfo.isFrameEnable = true;
			}

			prevGps = frame.gps;

			// 次のループを処理する準備
			prevPrevLongitude = prevLongitude;
			// Shifts the two-frame history for the next frame.
			prevPrevLatitude = prevLatitude;
			lastLongitude = currentLongitude;
			prevLongitude = currentLongitude;
			lastLatitude = currentLatitude;
			prevLatitude  = currentLatitude;
		}

		// 有効な前後フレームがなかった場合の処理
		//　（例：：　00　00　01　01　は結果　　01　01　01　01にされる
		//           00　00　00　00　は結果　　00　00　00　00　（static：IconId.None）にされる）
		if(vFrameList.get(0).vFrameExInfo.direction == IconId.None) {

			// Leading frames take the first real direction: None, None, E, E becomes E, E, E, E.
			// When all are None, nothing changes.
			if (firstValidIndex >=0) {
				// 先頭の方向なしフレームに最初の有効な進行方向をコピーする
				for(int i = 0; i < firstValidIndex; i++) {
					vFrameList.get(i).vFrameExInfo.direction = vFrameList.get(firstValidIndex).vFrameExInfo.direction;
				}
			}
		}

		if(vFrameList.get(frameCount-1).vFrameExInfo.direction == IconId.None) {

			if (lastValidIndex >= 0) {
				// 末尾の方向なしフレームに最後の有効な進行方向をコピーする
				for(int i = lastValidIndex + 1; i < frameCount; i++) {
					vFrameList.get(i).vFrameExInfo.direction = vFrameList.get(lastValidIndex).vFrameExInfo.direction;
				}
			}
		}
	}

	/**
	 * 進行方向の計算を行う<br>
	 * @param lon 経度
	 * @param lat 緯度
	 * @param lastlon 前回経度
	 * @param lastlat 前回緯度
	 * @return 進行方向
	 */
    private IconId calculateDirection(double lon, double lat, double lastlon, double lastlat)
    {
        // b is the longitude change and c the latitude change, treated as plane x and y.
        double b = lon - lastlon;
        double c = lat - lastlat;

        // 位置が変わっていない場合は方向なし
        if(b == 0 && c == 0)
        {
            return IconId.None;
        }

        double a = Math.sqrt(b * b + c * c);

        // 東を0度とした角度
        double degrees = Math.acos(b / a) * 180 / Math.PI;

        // A southward move mirrors the angle: b=0 and c=-1 give acos 90, which becomes 270 and
        // maps to South. b=1 and c=1 give 45, which maps to NorthEast.
        if(!(Math.asin(c / a) >= 0))
        {
            degrees = 360 - degrees;
        }

        // 22.5度ごとの16方位に分類する
        if(degrees < 11.25 || 348.75 <= degrees)
        {
            // Each sector is 22.5 degrees wide and centred on a multiple of 22.5. East wraps
            // around 0, from 348.75 to 11.25.
            return IconId.East;
        }
        if(degrees < 33.75)
        {
            return IconId.NorthEE;
        }
        if(degrees < 56.25)
        {
            return IconId.NorthEast;
        }
        if(degrees < 78.75)
        {
            return IconId.NNEast;
        }
        if(degrees < 101.25)
        {
            return IconId.North;
        }
        if(degrees < 123.75)
        {
            return IconId.NNWest;
        }
        if(degrees < 146.25)
        {
            return IconId.NorthWest;
        }
        if(degrees < 168.75)
        {
            return IconId.NorthWW;
        }
        if(degrees < 191.25)
        {
            return IconId.West;
        }
        if(degrees < 213.75)
        {
            return IconId.SouthWW;
        }
        if(degrees < 236.25)
        {
            return IconId.SouthWest;
        }
        if(degrees < 258.75)
        {
            return IconId.SSWest;
        }
        if(degrees < 281.25)
        {
            return IconId.South;
        }
        if(degrees < 303.75)
        {
            return IconId.SSEast;
        }
        if(degrees < 326.25)
        {
            return IconId.SouthEast;
        }
        return IconId.SouthEE;
	}

	@Override
	public void close() {
		try {
			// After close, all getters return null. An IOException from closing the stream is
			// swallowed.
			videoFrameList = null;
			videoBaseInfo = null;
			mp4DataInfo = null;
			if(fis != null){
				fis.close();
			}
		} catch (IOException e) {
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Closes the stream when the owner never called close.
		close();
		super.finalize();
	}
	
	/**
	 * Frames with this id are left out of the frame maps.
	 */
	public final static byte ID_VOICE_DATA = (byte) 0xaa;
}
