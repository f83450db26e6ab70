package jp.co.belnonex.ten.common.mp4.beans;

/* <TEN>
 * Project: mp4-common
 * File: VideoConst.java
 * define video constant definition.
 *
 * </TEN> */
public class VideoConst {

	/*
	 * Class constructor.
	 */
	public VideoConst(){}

    /**
     * The direction that the enumerated values icon identification of Ua.
     */
    public enum IconId{
    	/**
    	 * Values run clockwise in steps of one sixteenth of a turn from 1; getType depends on each
    	 * value staying unique.
    	 */
    	North(1),
    	NNEast(2),
    	NorthEast(3),
    	NorthEE(4),
    	East(5),
    	SouthEE(6),
    	SouthEast(7),
    	SSEast(8),
    	South(9),
    	SSWest(10),
    	SouthWest(11),
    	SouthWW(12),
    	West(13),
    	NorthWW(14),
    	NorthWest(15),
    	NNWest(16),
    	/**
    	 * 17 is the no-direction value and is the default direction in VideoFrameExtendedInfo.
    	 */
    	None(17);

    	private final int value;

        /**
         * Set the values.
         * @param value int values.
         */
        IconId(final int value) {
			this.value= value;
		}

        /**
         * get the values.
         * @return int values.
         */
        public int getValue(){
        	return value;
        }

        /**
         * Get the enumeration from the values.
         * @param value value to get the enumeration
         * @return enumeration
         */
        public static IconId getType(final int value) {
            // Returns null, not an exception, when no constant has the value, so callers must
            // check the result.
            return getType(value, null);
        }

        /**
         * Get the enumeration from the values.
         * @param value value to get the enumeration
         * @param defaultValue value to set if no match
         * @return enumeration
         */
        public static IconId getType(final int value, final IconId defaultValue) {
              // Linear search over 17 constants; values 1 to 17 map to a constant and anything
              // else falls to the default.
              for(IconId o: values()) {
                    if(o.getValue() == value) {
                          return o;
                    }
              }
              // Reached for any value outside 1 to 17, for example 0 or 18.
              return defaultValue;
        }
    }

}
