/*
 * A serializable record of one captured item: how it was triggered, the picture file name, the
 * detection time, the position, the speed, three acceleration readings, the channel, picture and
 * frame numbers, timestamps, and user, event and data IDs. Event and Adventure extend it with
 * their own flags. AbstractListHolder sorts lists of these records by detection time. Every field
 * starts at a fixed default until a setter is called.
 */
package jp.co.belnonex.ten.api.beans;

import java.io.Serializable;

import jp.co.belnonex.ten.api.constants.Const;

/**
 * AR抜粋情報抜粋
 */
public class AR implements Serializable {

    /** 撮影状態 */
    private Const.TriggerTypes triggerType = Const.TriggerTypes.NONE;

    /** 画像ファイル名 */
    private String pictureName = null;

    /** 検出日時 */
    private long detectDate = 0;

    /** 経度 */
    private double longitude = 0.0;

    /** 緯度 */
    private double latitude = 0.0;

    /** 速度 */
    private short speed = 0;

    /** 加速度センサ値(X) */
    private double gravitySensorX = 0.0;

    /** 加速度センサ値(Y) */
    private double gravitySensorY = 0.0;

    /** 加速度センサ値(Z) */
    private double gravitySensorZ = 0.0;

    /** スイッチ Event以外は -1 */
    private byte sw = -1;

    /** というステータス Event以外は -1 */
    private byte status = -1;

    /** チャンネルNo. */
    private byte inputChNo = 0;

    /** 画像No */
    private short pictureNo = 0;

    /** フレームNo */
    private byte frameNo = 0;

    /** フレームサイズ*/
    private long frameSize = 0;

    /** TIME OUT時間 録画時間*/
    private long timestamp = 0;

    /** ユーザーID*/
    private byte id = 0;

    /** イベントタイプ*/
    private short eventType = 0;

    /** TIME OUT時間 TimeoutTimer 現在時間*/
    private long timestamp2 = 0;

    /**データID*/
    private long dataId = -1;

    /**
     * The trigger type starts as NONE, never null, unless null is passed to the setter.
     */
    public Const.TriggerTypes getTriggerType() {
        return triggerType;
    }
    public void setTriggerType(final Const.TriggerTypes triggerType) {
        this.triggerType = triggerType;
    }
    /**
     * The picture name is null until it is set, so callers must check for null before using it as
     * a file name.
     */
    public String getPictureName() {
        return pictureName;
    }
    public void setPictureName(final String pictureName) {
        this.pictureName = pictureName;
    }
    /**
     * The detection time starts at 0 and is the only key AbstractListHolder uses to sort. Records
     * whose date was never set therefore come before every record with a positive date.
     */
    public long getDetectDate() {
        return detectDate;
    }
    public void setDetectDate(long detectDate) {
        this.detectDate = detectDate;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }
    public short getSpeed() {
        return speed;
    }
    public void setSpeed(final short speed) {
        this.speed = speed;
    }
    public double getGravitySensorX() {
        return gravitySensorX;
    }
    /**
     * The parameter is named for acceleration but is stored in the gravitySensor field. The Y and
     * Z setters below work the same way.
     */
    public void setGravitySensorX(final double accelerationSensorX) {
        this.gravitySensorX = accelerationSensorX;
    }
    public double getGravitySensorY() {
        return gravitySensorY;
    }
    public void setGravitySensorY(final double accelerationSensorY) {
        this.gravitySensorY = accelerationSensorY;
    }
    public double getGravitySensorZ() {
        return gravitySensorZ;
    }
    public void setGravitySensorZ(final double accelerationSensorZ) {
        this.gravitySensorZ = accelerationSensorZ;
    }
    /**
     * The switch value starts at -1. Its field comment says it stays -1 for records that are not
     * events.
     */
    public byte getSw() {
        return sw;
    }
    public void setSw(final byte sw) {
        this.sw = sw;
    }
    /**
     * The status also starts at -1 and, by its field comment, stays -1 outside events.
     */
    public byte getStatus() {
        return status;
    }
    public void setStatus(final byte status) {
        this.status = status;
    }
    public byte getInputChNo() {
        return inputChNo;
    }
    /**
     * The channelNo argument is stored as the input channel number.
     */
    public void setInputChNo(final byte channelNo) {
        this.inputChNo = channelNo;
    }
    public short getPictureNo() {
        return pictureNo;
    }
    public void setPictureNo(final short pictureNo) {
        this.pictureNo = pictureNo;
    }
    public byte getFrameNo() {
        return frameNo;
    }
    public void setFrameNo(byte frameNo) {
        this.frameNo = frameNo;
    }
    public long getFrameSize() {
        return frameSize;
    }
    public void setFrameSize(long frameSize) {
        this.frameSize = frameSize;
    }
    public long getTimestamp() {
		return timestamp;
	}
    public void setTimestamp(long timestamp) {
    	this.timestamp = timestamp;
	}
    public byte getId() {
		return id;
	}
	public void setId(byte id) {
		this.id = id;
	}
	public short getEventType() {
		return eventType;
	}
	public void setEventType(short eventType) {
		this.eventType = eventType;
	}
	/**
	 * The second timestamp is separate from getTimestamp, and both start at 0.
	 */
	public long getTimestamp2() {
		return timestamp2;
	}
	public void setTimestamp2(long timestamp2) {
		this.timestamp2 = timestamp2;
	}

	/**
	 * The data ID starts at -1, unlike the other numeric fields, which start at 0.
	 */
	public long getDataId() {
		return dataId;
	}
    public void setDataId(long dataId) {
        this.dataId = dataId;
    }
}
