/*
 * Holds the name, size and type flag kept from one tar header, and reads its NUL-padded text
 * fields.
 */
package archive.tar.header;

import java.nio.charset.StandardCharsets;

/**
 * The kept fields of one tar header block.
 */
public class RecordHeader {
    public String name;
    public long size;
    public byte flag;

    /**
     * A NUL-padded text field: the bytes up to the first NUL, or the whole field.
     */
    public static String read(byte[] data, int offset, int length) {
        // For a 5-byte field holding "abc" and two NULs, end stops at offset 3, giving "abc".
        int end = offset;
        while (end < offset + length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
