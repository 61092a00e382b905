/*
 * Checks how IBeacon reads a raw advertising record: the UUID from 16 bytes at offset 9, the major
 * from bytes 25–26 and the minor from bytes 27–28, with a key joining all three.
 */
package fr.obderia.eloshop.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;

import fr.obderia.eloshop.ibeacon.IBeacon;

public class IBeaconRulesTest {

    /**
     * Builds a 30-byte record whose other bytes stay zero.
     */
    private static byte[] record(int major1, int major2, int minor1, int minor2) {
        byte[] record = new byte[30];
        byte[] uuid = {0x76, (byte) 0xB8, 0x49, (byte) 0xB6, 0x52, 0x6F, 0x42, 0x63, (byte) 0x9D, (byte) 0x8E, (byte) 0x9C, (byte) 0xE4, 0x29, (byte) 0xF2, 0x09, 0x54};
        System.arraycopy(uuid, 0, record, 9, 16);
        record[25] = (byte) major1;
        record[26] = (byte) major2;
        record[27] = (byte) minor1;
        record[28] = (byte) minor2;
        return record;
    }

    @Test
    public void uuidMajorMinorAndShortRecord() {
        IBeacon beacon = new IBeacon(null, record(0x01, 0x02, 0x00, 0x03));
        assertEquals("76B849B6-526F-4263-9D8E-9CE429F20954", beacon.getUUID());
        // The major is the high byte times 256 plus the low byte: 1 × 256 + 2 = 258.
        assertEquals(258, beacon.getMajor());
        assertEquals(3, beacon.getMinor());
        // The combined value is major × 256 + minor: 258 × 256 + 3 = 66051.
        assertEquals(258 * 256 + 3, beacon.getMajorMinor());
        assertEquals("76B849B6-526F-4263-9D8E-9CE429F20954-258-3", beacon.getKey());
        // Both major bytes at 0xFF are expected to read as -1.
        assertEquals(-1, new IBeacon(null, record(0xFF, 0xFF, 0, 0)).getMajor());
        // A record cut to 28 bytes lacks the last minor byte, and construction throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new IBeacon(null, Arrays.copyOf(record(1, 2, 3, 4), 28)));
    }
}
