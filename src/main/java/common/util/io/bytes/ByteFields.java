/*
 * Parses the octal number fields of a tar header block into longs.
 */
package common.util.io.bytes;

/**
 * Reads the numeric fields of a tar header.
 */
public class ByteFields {

    /**
     * An octal number in ASCII, ended by a space or NUL; leading spaces are skipped and an empty
     * field gives 0.
     */
    public static long readNumber(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = data[i];
            // A NUL always ends the field; a space ends it only after a non-zero digit, so earlier
            // spaces are passed over.
            if (b == 0 || (b == ' ' && value > 0)) {
                break;
            }
            // Characters other than 0 to 7 are ignored. For "0000644 " the digits give 6*64 + 4*8
            // + 4 = 420 before the space stops the scan.
            if (b >= '0' && b <= '7') {
                value = value * 8 + (b - '0');
            }
        }
        return value;
    }
}
