package jp.co.belnonex.ten.common.mp4.beans;

/**
 * Project: mp4-common <br>
 * File: VideoFrame.java <br>
 * Frame headers.
 *
 */
public class VideoFrame {

    private byte triggerType = 0;

    private long dateTime = 0; // Date time

    private double gravitySensorX = 0.0; // G-sensor x

    private double gravitySensorY = 0.0; // G-sensor y

    private double gravitySensorZ = 0.0; // G-sensor z

    private byte sw = 0; // Switch input

    private byte inputChNo = 0; // Input Channel No

    private short pictureNo = 0; // Picture Number

    private byte frameNo = 0; // Frame Number

    private long frameSize = 0; // Frame Size

    private long timestamp = 0; // Timestamp

    /**
     * Unlike the other numeric fields this has no explicit initializer and so starts at 0.0 by the
     * language default.
     */
    private double longitude; // GPS Longitude

    private double latitude; // GPS Latitude

    private short speed = 0; // Speed

    private byte id = 0; // Driver ID

    private short eventType = 0; // Event type

    private long timestamp2 = 0; // Frame sent time stamp

    /**
     * Starts at -1, not 0, so a frame whose data id was never set can be told apart from one with
     * id 0.
     */
    private long dataId = -1;

    //Driving status other than
    private byte status;

    /**
     * The direction that you save off.
     */
	public VideoFrameExtendedInfo vFrameExInfo = new VideoFrameExtendedInfo();

    public VideoFrame() {

    }

	/**
	 * Starts true and is recomputed only by setStatus, so a frame whose status was never set
	 * reports GPS on.
	 */
	public boolean gps=true;

    /**
     * get trigger type.
     *
     * @return trigger type.
     */
    public byte getTriggerType() {
        return triggerType;
    }

    /**
     * set trigger type.
     *
     * @param triggerType trigger type.
     */
    public void setTriggerType(final byte triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * get Date time.
     *
     * @return Date time.
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * set Date time.
     *
     * @param dateTime Date time.
     */
    public void setDateTime(final long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * get g-sensor x.
     *
     * @return g-sensor x.
     */
    public double getGravitySensorX() {
        return gravitySensorX;
    }

    /**
     * set g-sensor x.
     *
     * @param gravitySensorX g-sensor x.
     */
    public void setGravitySensorX(final double gravitySensorX) {
        this.gravitySensorX = gravitySensorX;
    }

    /**
     * get g-sensor y.
     *
     * @return g-sensor y.
     */
    public double getGravitySensorY() {
        return gravitySensorY;
    }

    /**
     * set g-sensor y.
     *
     * @param gravitySensorY g-sensor y.
     */
    public void setGravitySensorY(final double gravitySensorY) {
        this.gravitySensorY = gravitySensorY;
    }

    /**
     * get g-sensor z.
     *
     * @return g-sensor z.
     */
    public double getGravitySensorZ() {
        return gravitySensorZ;
    }

    /**
     * set g-sensor z.
     *
     * @param gravitySensorZ g-sensor z.
     */
    public void setGravitySensorZ(final double gravitySensorZ) {
        this.gravitySensorZ = gravitySensorZ;
    }

    /**
     * get switch input.
     *
     * @return switch input.
     */
    public byte getSw() {
        return sw;
    }

    /**
     * set switch input.
     *
     * @param sw switch input.
     */
    public void setSw(final byte sw) {
        this.sw = sw;
    }

    /**
     * get Driving status other than.
     *
     * @return Driving status other than.
     */
    public byte getStatus() {
        // Returns the raw byte; the GPS bit is also exposed separately through getGPS.
        return status;
    }
    /**
     * set Driving status other than.
     *
     * @param status Driving status other than.
     */
    public void setStatus(final byte status) {
        this.status = status;
        // Bit 0x04 of the status byte drives the GPS flag; the flag is off when that bit is 0. For
        // example status 0x05 gives true and status 0x03 gives false. Setting status always
        // overwrites gps, so any earlier direct assignment to gps is lost.
        gps = (status & 0x04) !=0;//0为关闭
    }

    /**
     * get Input Channel No.
     *
     * @return Input Channel No.
     */
    public byte getInputChNo() {
        return inputChNo;
    }

    /**
     * set Input Channel No.
     *
     * @param inputChNo Input Channel No.
     */
    public void setInputChNo(final byte inputChNo) {
        this.inputChNo = inputChNo;
    }

    /**
     * get Picture Number.
     *
     * @return Picture Number.
     */
    public short getPictureNo() {
        return pictureNo;
    }

    /**
     * set Picture Number.
     *
     * @param pictureNo Picture Number.
     */
    public void setPictureNo(final short pictureNo) {
        this.pictureNo = pictureNo;
    }

    /**
     * get Frame Number.
     *
     * @return Frame Number.
     */
    public byte getFrameNo() {
        return frameNo;
    }

    /**
     * set Frame Number.
     *
     * @param frameNo Frame Number.
     */
    public void setFrameNo(final byte frameNo) {
        this.frameNo = frameNo;
    }

    /**
     * get Frame size.
     *
     * @return Frame size.
     */
    public long getFrameSize() {
        return frameSize;
    }

    /**
     * set Frame size.
     *
     * @param frameSize Frame size.
     */
    public void setFrameSize(final long frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * get TimeStamp.
     *
     * @return TimeStamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * set TimeStamp.
     *
     * @param timestamp TimeStamp.
     */
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * get longitude.
     *
     * @return longitude.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * set longitude.
     *
     * @param longitude longitude.
     */
    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    /**
     * get latitude.
     *
     * @return latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * set latitude.
     *
     * @param latitude latitude.
     */
    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    /**
     * get speed.
     *
     * @return speed.
     */
    public short getSpeed() {
        return speed;
    }

    /**
     * set speed.
     *
     * @param speed speed.
     */
    public void setSpeed(final short speed) {
        this.speed = speed;
    }

    /**
     * get driver id.
     *
     * @return driver id.
     */
    public byte getId() {
        return id;
    }

    /**
     * set driver id.
     *
     * @param id driver id.
     */
    public void setId(final byte id) {
        this.id = id;
    }

    /**
     * get event type.
     *
     * @return event type.
     */
    public short getEventType() {
        return eventType;
    }

    /**
     * set event type.
     *
     * @param eventType event type.
     */
    public void setEventType(final short eventType) {
        this.eventType = eventType;
    }

    /**
     * get timestamp2.
     *
     * @return timestamp2.
     */
    public long getTimestamp2() {
        return timestamp2;
    }

    /**
     * set timestamp2.
     *
     * @param timestamp2 timestamp2.
     */
    public void setTimestamp2(final long timestamp2) {
        this.timestamp2 = timestamp2;
    }

    /**
     * get VideoFrameExtendedInfo.
     *
     * @return VideoFrameExtendedInfo.
     */
    public VideoFrameExtendedInfo getVideoFrameExtendedInfo() {
        // Returns the live object created with this frame, so changes made through it change this
        // frame.
        return vFrameExInfo;
    }

    /**
     * Gets the data ID.
     *
     * @return dataId.
     */
    public long getDataId() {
        return dataId;
    }

    /**
     * Set data id.
     *
     * @param dataId dataid.
     */
    public void setDataId(final long dataId) {
        this.dataId = dataId;
    }

    /**
     * Get gps status.
     *
     * @return gps status.
     */
    public boolean getGPS() {
        // Reflects the last setStatus call, or true when setStatus was never called, because gps
        // is public and may also be assigned directly.
        return this.gps;
    }
}
