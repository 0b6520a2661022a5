/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, using two
 * lookup tables that the static block builds once. encode packs every three bytes into four 6-bit
 * indexes into ENCODE_TABLE, then writes a padded quartet for a leftover one or two bytes. decode
 * first compacts whitespace out of a char copy, requires a multiple of four characters, and maps
 * them through DECODE_TABLE, handling the possibly padded last quartet separately. It returns null
 * for a bad length, for characters outside the alphabet in full quartets, and for non-zero bits
 * left over before padding.
 */
package com.xm.util;

/**
 * base64
 */
public final class Base64 {

	/**
	 * DECODE_TABLE is sized by this limit so any char below 128 can index it directly, and
	 * isValidBase64Char checks the bound before indexing.
	 */
	private final static int ASCII_LIMIT = 128;
	private final static int ALPHABET_SIZE = 64;             // number of encode characters in alphabet
	private final static int TRIPLET_BITS = 24;
	private final static int BYTE_BITS = 8;
	private final static int HALF_TRIPLET_BITS = 16;
	private final static int QUARTET_SIZE = 4;
	/**
	 * As an int this is 0xFFFFFF80, so ANDing it with a byte tests the byte's top bit, which tells
	 * encode when an arithmetic shift will copy in sign bits.
	 */
	private final static int SIGN_BIT = -128;          // just the sign bit within a byte

	// padding character
	private static char PAD_CHAR = '=';

	// lookup tables between characters and their 6-bit values
	private static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];
	/**
	 * ENCODE_TABLE turns a 6-bit value from 0 to 63 into its character, and DECODE_TABLE is the
	 * inverse.
	 */
	private static char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

	static {
		int i;
		int j;

		// map all ASCII characters to -1
		for ( i = 0; i < ASCII_LIMIT; i++ ) {
			// -1 marks a character outside the alphabet; '=' keeps this value, so padding fails
			// isValidBase64Char and is detected separately with isPad.
			DECODE_TABLE[i] = -1;
		}

		// map the english alphabet
		for ( i = 'Z'; i >= 'A'; i-- ) {
			DECODE_TABLE[i] = ( byte ) ( i - 'A' );
		}
		for ( i = 'z'; i >= 'a'; i-- ) {
			// Lower-case letters follow the 26 upper-case ones, so 'a' maps to 26 and 'z' to 51.
			DECODE_TABLE[i] = ( byte ) ( i - 'a' + 'Z' - 'A' + 1 );
		}

		// map the arabic numerals
		for ( i = '9'; i >= '0'; i-- ) {
			// Digits follow at 52, so '0' maps to 52 and '9' to 61.
			DECODE_TABLE[i] = ( byte ) ( i - '0' + 'z' - 'a' + 'Z' - 'A' + 2 );
		}

		// map the non-alphanumerics
		DECODE_TABLE['+'] = ( byte ) 62;
		DECODE_TABLE['/'] = ( byte ) 63;

		// map the encoding array with Base64 digits
		for ( i = 0; i <= 'Z' - 'A'; i++ ) {
			ENCODE_TABLE[i] = ( char ) ( i + 'A' );
		}
		// j walks slots 26 to 51 while i counts letters from 'a'.
		for ( i = 0, j = ( 'Z' - 'A' + 1 ); j <= ( 'z' - 'a' + 'Z' - 'A' + 1 ); i++, j++ ) {
			ENCODE_TABLE[j] = ( char ) ( i + 'a' );
		}
		// j walks slots 52 to 61 for the ten digits, leaving 62 and 63 for '+' and '/'.
		for ( i = 0, j = ( 'z' - 'a' + 'Z' - 'A' + 2 ); j <= ( '9' - '0' +
				'z' - 'a' + 'Z' - 'A' + 2 ); i++, j++ ) {
			ENCODE_TABLE[j] = ( char ) ( i + '0' );
		}
		ENCODE_TABLE[ALPHABET_SIZE - 2] = '+';
		ENCODE_TABLE[ALPHABET_SIZE - 1] = '/';
	}

	/**
	 * is Whitespace?
	 */
	private static boolean isWhitespace( char c ) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	/**
	 * is Pad?
	 */
	private static boolean isPad( char c ) {
		return c == PAD_CHAR;
	}

	/**
	 * is Base64?
	 */
	private static boolean isValidBase64Char( char b ) {
		return b < ASCII_LIMIT && DECODE_TABLE[b] != -1;
	}

	/**
	 * encode
	 */
	public static String encode( byte[] binaryData ) {
		if ( null == binaryData ) {
			return null;
		}

		// The bit length is split into whole 24-bit triplets and a remainder of 0, 8 or 16 bits.
		int lengthDataBits = binaryData.length * BYTE_BITS;
		if ( lengthDataBits == 0 ) {
			return "";
		}

		int fewerThan24bits = lengthDataBits % TRIPLET_BITS;
		int numberTriplets = lengthDataBits / TRIPLET_BITS;
		// Four characters per triplet, plus one padded quartet if there is a remainder; for
		// example 5 bytes are 40 bits, which gives 1 triplet with 16 bits left, so 8 characters.
		char[] encodedData = new char[( fewerThan24bits != 0 ) ? QUARTET_SIZE *
				( numberTriplets + 1 ) : QUARTET_SIZE * numberTriplets];

		int i;
		int dataIndex = 0, encodedIndex = 0;

		for ( i = 0; i < numberTriplets; i++ ) {
			// Post-increments leave dataIndex at numberTriplets * 3 after the loop, so the tail
			// code below reads the first leftover byte; with no triplets it stays 0.
			dataIndex = i * 3;
			byte b1 = binaryData[dataIndex++];
			byte b2 = binaryData[dataIndex++];
			byte b3 = binaryData[dataIndex++];

			byte l = ( byte ) ( b2 & 0x0f );
			byte k_ = ( byte ) ( b1 & 0x03 );

			// For a negative byte, >> fills with ones, and the XOR clears those copied bits; for
			// 0xFF, -1 >> 2 is -1, and XOR 0xc0 cast to byte gives 0x3F, which is 63.
			byte val1 = ( b1 & SIGN_BIT ) == 0 ? ( byte ) ( b1 >> 2 ) : ( byte ) ( ( b1 ) >> 2 ^ 0xc0 );
			byte val2 = ( b2 & SIGN_BIT ) == 0 ? ( byte ) ( b2 >> 4 ) : ( byte ) ( ( b2 ) >> 4 ^ 0xf0 );
			byte val3 = ( b3 & SIGN_BIT ) == 0 ? ( byte ) ( b3 >> 6 ) : ( byte ) ( ( b3 ) >> 6 ^ 0xfc );

			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			// The low 2 bits of b1 sit above the high 4 bits of b2 to form the second 6-bit index.
			encodedData[encodedIndex++] = ENCODE_TABLE[k_ << 4 | val2];
			encodedData[encodedIndex++] = ENCODE_TABLE[l << 2 | val3];
			// The mask keeps only the low six bits, which also drops any sign extension of a
			// negative b3.
			encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
		}

		// form integral number of 6-bit groups
		if ( fewerThan24bits == BYTE_BITS ) {
			byte b1 = binaryData[dataIndex];
			byte k_ = ( byte ) ( b1 & 0x03 );
			byte val1 = ( b1 & SIGN_BIT ) == 0 ? ( byte ) ( b1 >> 2 ) : ( byte ) ( ( b1 ) >> 2 ^ 0xc0 );

			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			encodedData[encodedIndex++] = ENCODE_TABLE[k_ << 4];
			encodedData[encodedIndex++] = PAD_CHAR;
			encodedData[encodedIndex++] = PAD_CHAR;
		} else if ( fewerThan24bits == HALF_TRIPLET_BITS ) {
			byte b1 = binaryData[dataIndex];
			byte b2 = binaryData[dataIndex + 1];

			byte l = ( byte ) ( b2 & 0x0f );
			byte k_ = ( byte ) ( b1 & 0x03 );

			byte val1 = ( b1 & SIGN_BIT ) == 0 ? ( byte ) ( b1 >> 2 ) : ( byte ) ( ( b1 ) >> 2 ^ 0xc0 );
			byte val2 = ( b2 & SIGN_BIT ) == 0 ? ( byte ) ( b2 >> 4 ) : ( byte ) ( ( b2 ) >> 4 ^ 0xf0 );

			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			encodedData[encodedIndex++] = ENCODE_TABLE[k_ << 4 | val2];
			encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
			encodedData[encodedIndex++] = PAD_CHAR;
		}

		return new String( encodedData );
	}

	/**
	 * decode
	 */
	public static byte[] decode( String encoded ) {
		if ( null == encoded ) {
			return null;
		}

		// stripWhitespace compacts the array in place, so it works on this copy and the input
		// String is not touched.
		char[] base64Data = encoded.toCharArray();
		// remove white spaces
		int len = stripWhitespace( base64Data );

		// The length is counted after whitespace is removed, so "TQ==\n" still passes.
		if ( len % QUARTET_SIZE != 0 ) {
			return null;                //should be divisible by four
		}

		int numberQuadruple = len / QUARTET_SIZE;

		// Empty or whitespace-only input decodes to an empty array.
		if ( numberQuadruple == 0 ) {
			return new byte[0];
		}

		byte[] decodedData = null;
		byte b1, b2, b3, b4;
		char d1, d2, d3, d4;

		int i;
		int dataIndex, encodedIndex;
		dataIndex = encodedIndex = 0;

		// Full size is assumed here; a padded last quartet later copies into a shorter array.
		decodedData = new byte[numberQuadruple * 3];

		// Every quartet except the last is decoded here, because only the last may carry padding.
		for ( i = 0; i < numberQuadruple - 1; i++ ) {

			if ( !isValidBase64Char( d1 = base64Data[dataIndex++] ) ||
					!isValidBase64Char( d2 = base64Data[dataIndex++] ) ||
					!isValidBase64Char( d3 = base64Data[dataIndex++] ) ||
					!isValidBase64Char( d4 = base64Data[dataIndex++] ) ) {
				return null;//if found "no data" just return null
			}

			b1 = DECODE_TABLE[d1];
			b2 = DECODE_TABLE[d2];
			b3 = DECODE_TABLE[d3];
			b4 = DECODE_TABLE[d4];

			// b1 gives the top 6 bits and the high 2 bits of b2 fill the rest; the byte cast
			// discards anything b1 << 2 pushes above bit 7.
			decodedData[encodedIndex++] = ( byte ) ( b1 << 2 | b2 >> 4 );
			// The low 4 bits of b2 are followed by the high 4 bits of b3.
			decodedData[encodedIndex++] = ( byte ) ( ( b2 & 0x0f ) << 4 | ( b3 >> 2 ) & 0x0f );
			// The low 2 bits of b3 are followed by all 6 bits of b4; the cast drops the higher
			// bits of b3 << 6.
			decodedData[encodedIndex++] = ( byte ) ( b3 << 6 | b4 );
		}

		// The first two characters of the last quartet can never be padding.
		if ( !isValidBase64Char( d1 = base64Data[dataIndex++] ) ||
				!isValidBase64Char( d2 = base64Data[dataIndex++] ) ) {
			return null;//if found "no data" just return null
		}

		b1 = DECODE_TABLE[d1];
		b2 = DECODE_TABLE[d2];

		d3 = base64Data[dataIndex++];
		d4 = base64Data[dataIndex++];
		// If either trailing character is outside the alphabet, only the two padding forms below
		// are accepted.
		if ( !isValidBase64Char( d3 ) || !isValidBase64Char( d4 ) ) {//Check if they are PAD characters
			if ( isPad( d3 ) && isPad( d4 ) ) {               //Two PAD e.g. 3c[Pad][Pad]
				// Two pads carry 12 bits for one byte, so the low 4 bits of b2 must be unused:
				// "TQ==" yields 0x4D, but "TR==" ('R' is 17, binary 010001) is refused.
				if ( ( b2 & 0xf ) != 0 )//last 4 bits should be zero
				{
					return null;
				}
				// After the loop i equals numberQuadruple - 1, and encodedIndex equals i * 3, so
				// the copied prefix plus one new byte fills tmp exactly.
				byte[] tmp = new byte[i * 3 + 1];
				System.arraycopy( decodedData, 0, tmp, 0, i * 3 );
				tmp[encodedIndex] = ( byte ) ( b1 << 2 | b2 >> 4 );
				return tmp;
			} else if ( !isPad( d3 ) && isPad( d4 ) ) {      //One PAD e.g. 3cQ[Pad]
				b3 = DECODE_TABLE[d3];
				// One pad carries 18 bits for two bytes, so the low 2 bits of b3 must be zero.
				if ( ( b3 & 3 ) != 0 ) //last 2 bits should be zero
				{
					return null;
				}
				byte[] tmp = new byte[i * 3 + 2];
				System.arraycopy( decodedData, 0, tmp, 0, i * 3 );
				tmp[encodedIndex++] = ( byte ) ( b1 << 2 | b2 >> 4 );
				tmp[encodedIndex] = ( byte ) ( ( b2 & 0xf ) << 4 | ( b3 >> 2 ) & 0xf );
				return tmp;
			} else {      //an error  like "3c[Pad]r", "3cdX", "3cXd", "3cXX" where X is non base64 char
				return null;
			}
		} else { //No PAD e.g 3cQl
			// With no padding, the last three bytes fill the pre-sized array to its end.
			b3 = DECODE_TABLE[d3];
			b4 = DECODE_TABLE[d4];
			decodedData[encodedIndex++] = ( byte ) ( b1 << 2 | b2 >> 4 );
			decodedData[encodedIndex++] = ( byte ) ( ( b2 & 0xf ) << 4 | ( b3 >> 2 ) & 0xf );
			decodedData[encodedIndex] = ( byte ) ( b3 << 6 | b4 );
		}

		return decodedData;
	}

	/**
	 * The function is used to remove all whitespaces from base64Data.
	 * it return index of the last non-whitespace character + 1
	 */
	private static int stripWhitespace( char[] data ) {
		if ( null == data ) {
			return 0;
		}

		int newSize = 0;
		int len = data.length;

		// Non-whitespace characters shift left over removed ones; whatever lies past newSize is
		// left behind and ignored by the caller, which uses only the returned length.
		for ( int i = 0; i < len; i++ ) {
			if ( !isWhitespace( data[i] ) ) {
				data[newSize++] = data[i];
			}
		}

		return newSize;
	}
}
