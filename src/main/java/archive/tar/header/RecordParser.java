/*
 * Fills a RecordHeader from one tar header block by reading fixed-offset fields, and keeps only
 * the name, size and type byte.
 */
package archive.tar.header;

import common.util.io.bytes.ByteFields;

public class RecordParser {
    public RecordHeader header;

    public RecordParser(byte[] data) {
        header = new RecordHeader();
        header.name = RecordHeader.read(data, 0, 100);
        // the following fields are parsed but their values are not kept
        ByteFields.readNumber(data, 100, 8);
        ByteFields.readNumber(data, 108, 8);
        ByteFields.readNumber(data, 116, 8);
        // Offset 124, 12 bytes, is the ustar size field, and it is the only numeric field stored.
        header.size = ByteFields.readNumber(data, 124, 12);
        ByteFields.readNumber(data, 136, 12);
        ByteFields.readNumber(data, 148, 8);
        // The raw byte at 156 is the ustar type flag, copied unconverted.
        header.flag = data[156];
        RecordHeader.read(data, 157, 100);
        RecordHeader.read(data, 257, 8);
        RecordHeader.read(data, 265, 32);
        RecordHeader.read(data, 297, 32);
        ByteFields.readNumber(data, 329, 8);
        // The last read ends at byte 345.
        ByteFields.readNumber(data, 337, 8);
    }
}
