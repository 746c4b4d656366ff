package app.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SoundFile on MP3s made by ffmpeg: frame walking, spans, refusal of other files. */
public class SoundFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Two seconds of 440 Hz, mono, 44.1 kHz, 64 kbit/s, made by ffmpeg (with an ID3v2 tag). */
    private File makeMp3() throws Exception {
        File mp3 = new File(tmp.getRoot(), "sine.mp3");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-ac", "1", "-ar", "44100", "-b:a", "64k", mp3.getPath()).inheritIO().start();
        assertEquals("ffmpeg exit code", 0, ffmpeg.waitFor());
        return mp3;
    }

    @Test
    public void readsFramesAfterId3TagAndWritesExactSpan() throws Exception {
        File mp3 = makeMp3();
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertEquals("ID3", new String(bytes, 0, 3, StandardCharsets.US_ASCII));
        int tagEnd = 10 + ((bytes[6] << 21) | (bytes[7] << 14) | (bytes[8] << 7) | bytes[9]);
        SoundFile sound = SoundFile.create(mp3.getPath(), null);
        int n = sound.getNumFrames();
        // 2 s * 44100 / 1152 = 76.6 frames, with the encoder's padding; its Info frame is no audio.
        assertTrue("frames: " + n, Math.abs(n - 77) <= 1);
        assertEquals(2.0, (double) n * sound.getSamplesPerFrame() / sound.getSampleRate(), 0.05);
        // All frames together are exactly the end of the file, after the tag and the Info frame.
        File all = tmp.newFile("all.mp3");
        sound.writeFile(all, 0, n);
        byte[] audio = Files.readAllBytes(all.toPath());
        assertArrayEquals(Arrays.copyOfRange(bytes, bytes.length - audio.length, bytes.length), audio);
        assertTrue(bytes.length - audio.length > tagEnd);
        // A span from the start is whole frames that play for the span's length.
        File out = tmp.newFile("span.mp3");
        sound.writeFile(out, 0, 20);
        assertEquals(20, SoundFile.create(out.getPath(), null).getNumFrames());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out.getPath()).start();
        assertEquals(20 * 1152 / 44100.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.03);
    }

    @Test
    public void refusesFilesWithoutMp3Frames() throws Exception {
        byte[] random = new byte[100_000];
        new Random(42).nextBytes(random);
        byte[] text = "Just some text, not an MP3.\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        for (byte[] input : new byte[][] {text, random}) {
            File file = tmp.newFile();
            Files.write(file.toPath(), input);
            try {
                SoundFile.create(file.getPath(), null);
                fail("accepted a non-MP3 file of " + input.length + " bytes");
            } catch (SoundFile.InvalidInputException expected) {
            }
        }
    }
}
