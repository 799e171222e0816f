/*
 * Checks Config against files this host lays out. Setup creates the directories and an empty
 * regular file in place of the serial device, so every frame Config sends lands in that file.
 * assertSent then compares that file byte for byte with the expected frames. The expected bytes
 * are only the last call's, so each call must leave just its own frames there. Other tests check
 * the text files Config keeps for gain, LED status and ID, and what it returns when those are
 * empty or gone.
 */
package com.meltelin.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Lays out the board's files on this host: /nanda, /mnt/private, and /dev/ttyS1 as a plain file. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Channel bytes that follow the 0x40 start byte in each frame.
     */
    private static final int GREEN = 0x44;
    private static final int RED = 0x45;
    /**
     * Regular file standing in for the tty; the SerialPort stub opens it with plain file streams,
     * so what is written can be read back.
     */
    private static final File UART = new File("/dev/ttyS1");
    private static final File MIC_GAIN = new File("/nanda/MIC_GAIN.TXT");
    private static final File LED_STATUS = new File("/nanda/LED.TXT");
    private static final File ID = new File("/mnt/private/ID.TXT");

    @BeforeClass
    public static void layOutBoard() throws IOException {
        new File("/nanda").mkdirs();
        new File("/mnt/private").mkdirs();
        // The first calls find no device to open; they send nothing and the check fails.
        UART.delete();
        Config.closeLed();
        assertEquals(-1, Config.decrypt());
        // Created empty only after the failing calls, so later calls find a device and their
        // frames land in it.
        UART.createNewFile();
    }

    /** The frames the last call sent, for pairs of channel and value. */
    private static void assertSent(int... channelValues) throws IOException {
        // Each channel and value pair becomes a four-byte frame of 0x40, channel, value, 0x23;
        // GREEN, 90 gives 0x40 0x44 0x5A 0x23. Since i steps by two, i*2 is the frame's offset:
        // the pair at i=2 fills bytes 4 to 7.
        byte[] expected = new byte[channelValues.length * 2];
        for (int i = 0; i < channelValues.length; i += 2) {
            expected[i * 2] = 0x40;
            expected[i * 2 + 1] = (byte) channelValues[i];
            expected[i * 2 + 2] = (byte) channelValues[i + 1];
            expected[i * 2 + 3] = 0x23;
        }
        assertArrayEquals(expected, Files.readAllBytes(UART.toPath()));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void platformQuery() {
        assertEquals(Config.PLATFORM_DOLPHIN, Config.getTargetPlatform(Config.TARGET_BOARD_PLATFORM));
        assertEquals(Config.PLATFORM_IPTV, Config.getTargetPlatform(Config.TARGET_BUSINESS_PLATFORM));
        assertEquals(Config.PLATFORM_UNKNOWN, Config.getTargetPlatform(5));
    }

    @Test
    public void micGain() throws IOException {
        Config.setMicGain(7);
        assertEquals(7, Config.getMicGain());
        assertEquals("7", read(MIC_GAIN));
        Config.setMicGain(2);
        assertEquals("2", read(MIC_GAIN));

        // An empty gain file and a missing one both read back as 4.
        Files.write(MIC_GAIN.toPath(), new byte[0]);
        assertEquals(4, Config.getMicGain());
        MIC_GAIN.delete();
        assertEquals(4, Config.getMicGain());
    }

    @Test
    public void deviceId() {
        Config.setID("R2-0042");
        assertEquals("R2-0042", Config.getID());

        // With the ID file gone, getID falls back to the ro.hw.name system property.
        ID.delete();
        ShadowSystemProperties.override("ro.hw.name", "board-7");
        assertEquals("board-7", Config.getID());
    }

    @Test
    public void distanceSensor() {
        Config.enableDistance();
        assertTrue(Config.getDistanceStatus());
        Config.disableDistance();
        assertFalse(Config.getDistanceStatus());
    }

    @Test
    public void ledColours() throws IOException {
        // Each call sends only the channels it sets; adjustRed(7) sends a single GREEN frame.
        Config.adjustRed(3);
        assertSent(GREEN, 90, RED, 74);
        Config.adjustYellow(2);
        assertSent(GREEN, 69, RED, 71);
        Config.adjustRed(7);
        assertSent(GREEN, 90);
        Config.closeLed();
        assertSent(GREEN, 90, RED, 90);
    }

    @Test
    public void ledSwitch() throws IOException {
        Config.switchLedStatus(2);
        assertSent(GREEN, 82);
        assertEquals(2, Config.checkLedStatus());
        Config.switchLedStatus(0);
        assertSent(GREEN, 90, RED, 90);
        assertEquals(0, Config.checkLedStatus());

        // A missing LED.TXT reads as 0 even after status 3 was set.
        Config.switchLedStatus(3);
        LED_STATUS.delete();
        assertEquals(0, Config.checkLedStatus());
    }

    @Test
    public void statusFades() throws IOException {
        Config.setOnTime(0);
        Config.setOffTime(0);

        Config.freeStatus(0);
        // freeStatus sends 37 frames: RED from 82 down to 65, one RED 90 in slot 18, then GREEN
        // from 65 up to 82. Entries 36 and 37 hold that middle frame, so the GREEN pairs start at
        // 38.
        int[] free = new int[37 * 2];
        for (int i = 0; i < 18; i++) {
            free[i * 2] = RED;
            free[i * 2 + 1] = 82 - i;
            free[38 + i * 2] = GREEN;
            free[38 + i * 2 + 1] = 65 + i;
        }
        free[36] = RED;
        free[37] = 90;
        assertSent(free);

        Config.prepareStatus(2);
        // prepareStatus sends 15 GREEN and RED pairs, both rising from 65 to 79.
        int[] prepare = new int[15 * 4];
        for (int i = 0; i < 15; i++) {
            prepare[i * 4] = GREEN;
            prepare[i * 4 + 1] = 65 + i;
            prepare[i * 4 + 2] = RED;
            prepare[i * 4 + 3] = 65 + i;
        }
        assertSent(prepare);

        Config.busyStatus(3);
        // busyStatus(3) leaves the file empty.
        assertSent();
    }

    @Test
    public void boardCheck() throws IOException {
        // The empty file gives no reply, so decrypt returns -1 after sending one frame whose third
        // byte is odd.
        assertEquals(-1, Config.decrypt());
        byte[] sent = Files.readAllBytes(UART.toPath());
        assertEquals(4, sent.length);
        assertEquals(0x40, sent[0]);
        assertEquals(0x46, sent[1]);
        assertEquals(1, sent[2] & 1);
        assertEquals(0x23, sent[3]);

        // A reply that passed before, and no reply now: the old bytes are not taken for an answer.
        UART.delete();
        // Linking the device to /dev/null makes every read reach end of file at once.
        Files.createSymbolicLink(UART.toPath(), Paths.get("/dev/null"));
        try {
            for (int i = 0; i < 100; i++) {
                // Bytes left in the shared read buffer as if from an earlier reply; a hundred
                // rounds check that decrypt never accepts them without a fresh read.
                System.arraycopy(new byte[] {'L', 'E', 'O', 88}, 0, Config.mUartReadBuffer, 0, 4);
                assertEquals(-1, Config.decrypt());
            }
        } finally {
            // Puts back an empty regular file for the tests that run after this one.
            UART.delete();
            UART.createNewFile();
        }
    }
}
