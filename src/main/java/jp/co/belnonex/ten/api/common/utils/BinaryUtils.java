/*
 * Computes 16-bit checksums over byte arrays. It offers a bit-by-bit CRC with a polynomial
 * supplied by the caller, and a table-driven reflected CRC whose lookup table is built once at
 * class load from 0x8408. It also offers a plain sum of the bytes read as unsigned values.
 */
package jp.co.belnonex.ten.api.common.utils;

public final class BinaryUtils {
	/** CRC16-CCITT  CRC標準生成多項式 */
	public static final int POLYNOMIAL_CRC16CCITT_LEFT = 0x1021;
	/** CRC16-CCITT  CRC標準生成多項式反転 計算省略用サンプル */
	public static final int POLYNOMIAL_CRC16CCITT_RIGHT = 0x8408;
	
	private static final int TABLE_SIZE = 256;
	
	public static final int[] TABLE_CRC16CCITT_RIGHT = createCrcTable(POLYNOMIAL_CRC16CCITT_RIGHT);
	
	private BinaryUtils(){}
	
	public static final int calcCRC16CCITT(byte[] data, final int POLYNOMIAL) {
		final int LEN_BYTE = 8;
		int crc = 0xFFFF;
		
		for(byte b : data){
			for(int i=0;i<LEN_BYTE;i++){
				// Bits are taken most significant first, so this CRC is not the reflected one.
				// Bits shifted above 16 stay in crc between steps; only the final mask trims them.
				boolean bit = (((b >> (LEN_BYTE-1)-i)&1) ==1);
				boolean c15 = ((crc >> 15 & 1) ==1);
				crc <<= 1;
				if (c15 ^ bit) crc ^= POLYNOMIAL;
			}
		}
		return crc & 0xFFFF;
	}

	/**
	 * CRC16-CCITTで使用する生成多項式0x8408を使用するケースに限り計算を省略
	 * @param data Byte配列
	 * @return CRC符号化
	 */
	public static final int calcCRC16Ex(byte [] data) {
		int crc = 0xFFFF;
		for(byte b : data){
			// Reflected step: the low byte of crc XOR the data byte selects the entry. The & 0xFF
			// keeps a negative byte from indexing outside 0..255, and table entries under 0x10000
			// keep crc within 16 bits.
			crc = TABLE_CRC16CCITT_RIGHT[(crc ^ b) & 0xFF] ^ (crc >>> 8);
		}
		return crc;
	}
	
	public static final int calcSimpleBytesAdd(byte [] data) {
		int sum = 0;
		for(byte b : data){
			// The & 0xFF counts each byte as 0..255, so {0xFF, 0x01} sums to 256 rather than 0.
			sum += b & 0xFF;
		}
		return sum;
	}
	
	private static final int [] createCrcTable(final int POLYNOMIAL) {
		int[] crcTable = new int[TABLE_SIZE]; 
		
		for (int i=0;i<crcTable.length;i++) {
			int r = i;
			for (int j=0;j<8;j++) {
				if ((r&1)==1) {
					r=(r>>1)^POLYNOMIAL;
				} else {
					r=(r>>1);
				}
			}
			// Each entry is i shifted right eight times, XORing the polynomial when the bit
			// dropped is 1; with 0x8408, entry 1 comes to 0x1189.
			crcTable[i]=r;
		}
		
		return crcTable;
	}
}
