package app.soundfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * An MP3 file read as a list of MPEG audio frames (offset and length of each), so that a span of
 * whole frames can be copied byte for byte into a new file without decoding. A leading ID3v2 tag
 * and a trailing ID3v1 tag are skipped, and so are an encoder's Xing/Info frame and bytes that
 * are not frames.
 */
public class SoundFile {

    /** Told how far a read has got; returning false cancels it. */
    public interface ProgressListener {
        boolean onProgress(double fractionComplete);
    }

    /** Thrown when a file holds no MPEG audio frames. */
    public static class InvalidInputException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidInputException(String message) {
            super(message);
        }
    }

    /** Bit rates in kbit/s by [MPEG-1 or not][Layer I, II, III][bitrate index]. */
    private static final int[][][] BITRATES = {
        {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        },
        {
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
        },
    };
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};
    /** Header bits that stay the same through one stream: sync, version, layer, sampling rate. */
    private static final int STREAM_MASK = 0xFFFE0C00;

    private final File file;
    private int numFrames;
    private int[] offsets = new int[1024];
    private int[] lengths = new int[1024];
    private int sampleRate;
    private int samplesPerFrame;

    private SoundFile(File file) {
        this.file = file;
    }

    /**
     * Reads the frame list of the MP3 file at path. Returns null if listener cancels the read.
     *
     * @throws InvalidInputException if no MPEG audio frame is found
     */
    public static SoundFile create(String path, ProgressListener listener)
            throws IOException, InvalidInputException {
        SoundFile sound = new SoundFile(new File(path));
        ByteBuffer buf;
        try (RandomAccessFile in = new RandomAccessFile(sound.file, "r")) {
            if (in.length() > Integer.MAX_VALUE) {
                throw new InvalidInputException("File too large: " + path);
            }
            buf = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, in.length());
        }
        int size = buf.limit();
        int end = size;
        if (size >= 128 && buf.get(size - 128) == 'T' && buf.get(size - 127) == 'A'
                && buf.get(size - 126) == 'G') {
            end = size - 128;
        }
        int pos = id3v2Length(buf);
        int nextReport = 0;
        boolean synced = false;
        while (pos + 4 <= end) {
            if (listener != null && pos >= nextReport) {
                if (!listener.onProgress((double) pos / size)) {
                    return null;
                }
                nextReport = pos + size / 100;
            }
            int header = buf.getInt(pos);
            int len = frameLength(header);
            if (len == 0 || pos + len > end
                    || (!synced && !confirmed(buf, header, pos + len, end))) {
                pos++;
                synced = false;
                continue;
            }
            if (sound.numFrames == 0) {
                sound.sampleRate = sampleRate(header);
                sound.samplesPerFrame = samplesPerFrame(header);
            }
            if (sound.numFrames > 0 || !isInfoFrame(buf, pos, len)) {
                sound.addFrame(pos, len);
            }
            pos += len;
            synced = true;
        }
        if (sound.numFrames == 0) {
            throw new InvalidInputException("No MP3 audio frames found in " + path);
        }
        if (listener != null && !listener.onProgress(1.0)) {
            return null;
        }
        return sound;
    }

    /** Copies frames startFrame .. startFrame + numFrames - 1 (clamped) to outFile, unchanged. */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        int first = Math.max(0, Math.min(startFrame, this.numFrames));
        int last = first + Math.max(0, Math.min(numFrames, this.numFrames - first));
        byte[] frame = new byte[4096];
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
                OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
            for (int i = first; i < last; i++) {
                in.seek(offsets[i]);
                in.readFully(frame, 0, lengths[i]);
                out.write(frame, 0, lengths[i]);
            }
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Whether the frame at pos is an encoder's Xing/Info frame: it holds the whole file's length
     * and no audio, so a span copied with it would claim the old length.
     */
    private static boolean isInfoFrame(ByteBuffer buf, int pos, int len) {
        for (int i = pos + 4; i + 4 <= pos + Math.min(len, 44); i++) {
            if (buf.getInt(i) == 0x58696E67 || buf.getInt(i) == 0x496E666F) {
                return true;
            }
        }
        return false;
    }

    private void addFrame(int offset, int length) {
        if (numFrames == offsets.length) {
            offsets = Arrays.copyOf(offsets, numFrames * 2);
            lengths = Arrays.copyOf(lengths, numFrames * 2);
        }
        offsets[numFrames] = offset;
        lengths[numFrames] = length;
        numFrames++;
    }

    /** Size of an ID3v2 tag at the start of buf (header, syncsafe size, footer), or 0. */
    private static int id3v2Length(ByteBuffer buf) {
        if (buf.limit() < 10 || buf.get(0) != 'I' || buf.get(1) != 'D' || buf.get(2) != '3') {
            return 0;
        }
        int size = 0;
        for (int i = 6; i < 10; i++) {
            if ((buf.get(i) & 0x80) != 0) {
                return 0;
            }
            size = (size << 7) | buf.get(i);
        }
        int footer = (buf.get(5) & 0x10) != 0 ? 10 : 0;
        return Math.min(10 + size + footer, buf.limit());
    }

    /** A frame found after a gap counts only if it ends the data or a like frame follows it. */
    private static boolean confirmed(ByteBuffer buf, int header, int next, int end) {
        if (next == end) {
            return true;
        }
        if (next + 4 > end) {
            return false;
        }
        int nextHeader = buf.getInt(next);
        return frameLength(nextHeader) > 0 && (nextHeader & STREAM_MASK) == (header & STREAM_MASK);
    }

    /** Sampling rate in Hz: the MPEG-1 rate, halved for MPEG-2, quartered for MPEG-2.5. */
    private static int sampleRate(int header) {
        int version = (header >>> 19) & 3;
        return MPEG1_RATES[(header >>> 10) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    private static int samplesPerFrame(int header) {
        int layer = (header >>> 17) & 3;
        int version = (header >>> 19) & 3;
        return layer == 3 ? 384 : layer == 2 || version == 3 ? 1152 : 576;
    }

    /** Length in bytes of the frame with this 4-byte header, or 0 if it is not a valid header. */
    private static int frameLength(int header) {
        int version = (header >>> 19) & 3;  // 0: MPEG-2.5, 1: reserved, 2: MPEG-2, 3: MPEG-1
        int layer = (header >>> 17) & 3;    // 0: reserved, 1: III, 2: II, 3: I
        int bitrateIndex = (header >>> 12) & 15;
        int rateIndex = (header >>> 10) & 3;
        if ((header & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 0
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int bitrate = BITRATES[version == 3 ? 0 : 1][3 - layer][bitrateIndex] * 1000;
        int rate = sampleRate(header);
        int padding = (header >>> 9) & 1;
        if (layer == 3) {
            return (12 * bitrate / rate + padding) * 4;
        }
        return samplesPerFrame(header) / 8 * bitrate / rate + padding;
    }
}
