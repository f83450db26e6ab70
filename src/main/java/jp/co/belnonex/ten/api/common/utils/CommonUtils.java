/*
 * Converts between numbers and big-endian byte arrays and turns raw sensor fields into decimals.
 * The conversions cover 24-bit sign-magnitude coordinates to degrees, thousandths to G values, a
 * horizontal vector magnitude, and an XOR over all bytes of an array. The decimal results are
 * truncated with RoundingMode.DOWN rather than rounded.
 */
package jp.co.belnonex.ten.api.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

public final class CommonUtils {
	private static final int CAPACITY_INT = 4;
	private static final BigDecimal SEC_OF_ARC = new BigDecimal(60*60); //秒数の少数を表す分母
	private static final int DEGREE_SCALE = 6; //小数表現部分 (アークセコンド表現は.1秒表記)
	private static final int DEGREE_THRESHOLD_VALUE = 0x00800000; 
	private static final BigDecimal G_VALUE_MUL = new BigDecimal(1000);
	private static final int G_VALUE_SCALE = 3;
	
	private CommonUtils(){}
	
	/**
	 * ByteBuffer is big-endian by default, so 258 gives {0, 0, 1, 2}. flip does not change the
	 * backing array that is returned.
	 */
	public static final byte[] num2bytes(final int NUM) {
		ByteBuffer bBuf = ByteBuffer.allocate(CAPACITY_INT); //Integer.BYTES
		bBuf.putInt(NUM);
		bBuf.flip();
		return bBuf.array();
	}
	
    public static final byte[] num2bytes(final short NUM) {
        ByteBuffer bBuf = ByteBuffer.allocate(2);
        bBuf.putShort(NUM);
        bBuf.flip();
        return bBuf.array();
    }
	
	public static final byte[] num2bytes(final long NUM) {
		ByteBuffer bBuf = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);
		bBuf.putLong(NUM);
		bBuf.flip();
		return bBuf.array();
	}
	
	/**
	 * Byte配列の左側が上位のものとみなす
	 * @param bytes Byte配列の左側が上位のものとみなす
	 */
	public static int bytes2Integer(final byte[] BYTES) {
		// Shorter arrays are left-padded with zeros, so {0x01, 0x02} gives 0x00000102 = 258 and an
		// empty array gives 0. Arrays longer than four bytes also return 0.
		int addCount = CAPACITY_INT - BYTES.length;
		if (0 > addCount) {
			return 0;
		}
		ByteBuffer byteBuffer = ByteBuffer.allocate(CAPACITY_INT);
		for(int count = 0; count < addCount; count++){
			byteBuffer.put((byte)0x00);
		}
		byteBuffer.put(BYTES);
		byteBuffer.flip();
		return byteBuffer.getInt();
	}
	
	/**
	 * Degree表記は小数6桁
	 * 符号は最上位bitが1のとき-とみなす
	 * @param IN Byte配列
	 */
	public static final double convArcSec2Degree(final byte[] IN) {
		int d = bytes2Integer(IN);
		// The top bit of the 24-bit value is the sign: 0x800000 + 36000 is read as magnitude 36000
		// and then negated.
		boolean isMinus = DEGREE_THRESHOLD_VALUE <= d;
		// The net effect divides by 36000, treating the input as tenths of an arcsecond: 36000 ×
		// 10 / 3600 = 100, and moving the point two places left gives 1.000000 degree.
		BigDecimal degree = new BigDecimal((isMinus) ? d - DEGREE_THRESHOLD_VALUE : d)
				.setScale(DEGREE_SCALE)
				.multiply(BigDecimal.TEN)
				.divide(SEC_OF_ARC, RoundingMode.DOWN)
				.movePointLeft(2);
		return (isMinus ? degree.negate() : degree).setScale(DEGREE_SCALE, RoundingMode.DOWN).doubleValue();
	}
	
	public static final double getSensorGValue(int sensorGValue) {
		if (0 ==  sensorGValue) {
			return 0;
		}
		// The result is truncated toward zero to three places: 1500 gives 1.5 and -1234 gives
		// -1.234.
		return new BigDecimal(sensorGValue).divide(G_VALUE_MUL, G_VALUE_SCALE, RoundingMode.DOWN).doubleValue();
	}
	
	/**
	 * 水平方向ベクトル値の算出
	 * @param x x方向の加速度センサ値(浮動小数点)
	 * @param y y方向の加速度センサ値(浮動小数点)
	 * @return ベクトル値
	 */
	public static final BigDecimal calcVectorMotion(final double x, final double y) {
		BigDecimal xD = new BigDecimal(x);
		BigDecimal yD = new BigDecimal(y);
		// This computes sqrt(x² + y²); taking abs before squaring does not change the sum. For
		// example, x = 3 and y = 4 give 5.000 after truncation to three places.
		double V = Math.sqrt((xD.abs().pow(2)).add((yD.abs().pow(2))).doubleValue());
		return new BigDecimal(V).setScale(G_VALUE_SCALE, RoundingMode.DOWN);
	}
	
	public static final byte calcXorBytes(final byte[] data) {
		return calcXorBytes(data, 0, (byte)0);
	}
	
    /**
     * 配列全要素をXOR
     * @param data 配列
     * @param offset 配列Offset
     * @param xor 累計値
     * @return XOR値
     */
    private static final byte calcXorBytes(final byte[] data, int offset, byte xor) {
        // A loop, not one call per byte, so a long array cannot overflow the stack; an empty
        // array returns the seed 0.
        for (; offset < data.length; offset++) xor ^= data[offset];
        return xor;
    }	
}
