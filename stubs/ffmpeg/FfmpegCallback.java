// Stand-in for the FFmpeg wrapper library's callback: what FfmpegRunner reports on the main thread.
package ffmpeg;

public interface FfmpegCallback {
    void onProgress(float progress);

    void onSuccess();

    void onFailure();
}
