package ctrip.android.pay.view.nfc.util;

import java.util.Locale;

/**
 * Transaction Tool 
 * 
 */

public class TransactionUtils {
	private static final String FORMAT_NOSPACE = "%02x"; //$NON-NLS-1$

	/**
	 * OK Mark
	 */
	private static final String SW_9000 = "9000"; //$NON-NLS-1$
	
	private static final int HEXA = 16;

	/**
	 * is response with success tag
	 * @param data response bytes
	 * @return true if the response ends with status word 9000
	 */
	public static boolean isSucceed(final byte[] data){

		// At least three bytes are required, so a response holding only a status word counts as
		// not succeeded.
		if(data != null && data.length > 2){
        	
            final byte[] swBytes = {
                    data[data.length-2],
                    data[data.length-1]
            };

            return SW_9000.equals( toHex(swBytes) );

		}

		return false;
	}
	
	/**
	 * remove success tag from response 
	 * @param data response bytes
	 * @return response without the trailing status word
	 */
	public static byte[] removeSuccessTag(final byte[] data){
		// data must hold at least 2 bytes. This is meant for responses that have already passed
		// isSucceed.
		final byte[] result = new byte[data.length-2];
		System.arraycopy(data, 0, result, 0, data.length-2);
		return result;
	}
	
	
	/**
	 * String To Byte[] 
	 * @param hexString hex text, spaces allowed
	 * @return decoded bytes
	 */
	public static byte[] fromString( final String hexString ){

		// After spaces are removed, the text must have an even number of hex digits. A non-hex
		// pair throws NumberFormatException.
		final String hex = hexString.replace(" ",""); //$NON-NLS-1$ //$NON-NLS-2$

		final byte[] result = new byte[ 
		                                Math.round( (float) hex.length() / 2 ) ];

		for(int i=0, j=0 ; i < hex.length(); i=i+2, j++){

			final String subHex = hex.substring(i, i+2);

			final int hexVal = Integer.parseInt( subHex, 16 );

			// Pairs above 7F become negative bytes, e.g. "FF" gives -1.
			result[j] = Integer.valueOf(hexVal).byteValue();
		} 

		return result;
	}

	/**
	 * Byte[] to String
	 * @param bytes bytes to encode
	 * @return upper-case hex text
	 */
	public static String toHex( final byte[] bytes ){

		final StringBuilder stringBuilder = new StringBuilder();	 

		for(byte b : bytes){
			// A byte formats as exactly two digits even when negative, so -1 becomes "ff" before
			// upper-casing.
			stringBuilder.append( String.format(FORMAT_NOSPACE, b) );
		}

		String returnStr = stringBuilder.toString().toUpperCase(Locale.getDefault());

		return returnStr.trim() ;
	}

	
}
