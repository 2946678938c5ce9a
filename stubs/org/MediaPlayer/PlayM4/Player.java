// Stand-in for the PlayM4 player SDK (native decoder/renderer, no registry serves it): it does not decode;
// it keeps the bytes each port is given, shows them as frames of up to FRAME_SIZE bytes at FRAME_RATE
// frames a second through the registered callbacks, and writes snapshots of the last frame it showed.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Each port from getPort holds one source, either a stream (openStream, then inputData) or a file
 * (openFile). playEx then starts a daemon thread that every 1000 / 25 = 40 ms takes the next frame
 * under the port's lock, then calls the pre-record, display or end callbacks after releasing it.
 * Errors are kept per port, and after a call given a port that is not allocated, getLastError
 * gives PLAYM4_PARA_OVER for it. For a stream seek, getPlayTimeOffset has to come before
 * resetBuffer, which then moves the stream's frame count to the time sought.
 */
public class Player {

    public static final int MAX_PORT = 32;
    public static final int FRAME_RATE = 25;
    public static final int FRAME_SIZE = 4096;
    /** Size of the picture a snapshot gives: the last frame's bytes as grey pixels. */
    public static final int PICTURE_WIDTH = 160;
    public static final int PICTURE_HEIGHT = 90;

    public static final int PLAYM4_NOERROR = 0;
    public static final int PLAYM4_PARA_OVER = 1;
    public static final int PLAYM4_ORDER_ERROR = 2;
    public static final int PLAYM4_OPEN_FILE_ERROR = 3;
    public static final int PLAYM4_BUF_OVER = 4;
    public static final int PLAYM4_NO_PICTURE = 5;
    public static final int PLAYM4_BUF_TOO_SMALL = 6;

    private static final int SDK_VERSION = 1;
    private static final int FRAME_TYPE_VIDEO = 1;

    private static Player sInstance;

    private final Port[] mPorts = new Port[MAX_PORT];
    private final int[] mLastErrors = new int[MAX_PORT];

    public static class MPInteger {
        public int value;
    }

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    public static class SESSION_INFO {
        public int nInfoType;
        public int nInfoLen;
    }

    public static synchronized Player getInstance() {
        if (sInstance == null) {
            sInstance = new Player();
        }
        return sInstance;
    }

    public int getSdkVersion() {
        return SDK_VERSION;
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORT; i++) {
            if (mPorts[i] == null) {
                mPorts[i] = new Port(i);
                mLastErrors[i] = PLAYM4_NOERROR;
                return i;
            }
        }
        return -1;
    }

    public boolean freePort(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.stopRendering();
        p.closeSource();
        synchronized (this) {
            mPorts[port] = null;
        }
        return true;
    }

    public synchronized int getLastError(int port) {
        return port >= 0 && port < MAX_PORT ? mLastErrors[port] : PLAYM4_PARA_OVER;
    }

    public boolean setStreamOpenMode(int port, int mode) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.streamMode = mode;
        return true;
    }

    public boolean openStream(int port, byte[] head, int headLen, int bufferSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (bufferSize <= 0 || headLen < 0 || (head != null && head.length < headLen)) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        synchronized (p) {
            if (p.isOpen()) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            p.stream = true;
            p.head = head == null ? null : Arrays.copyOf(head, headLen);
            p.bufferSize = bufferSize;
        }
        return true;
    }

    public boolean openStreamAdvanced(int port, int protocolType, SESSION_INFO sessionInfo, byte[] info, int bufferSize) {
        if (sessionInfo == null) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        return openStream(port, info, info == null ? 0 : Math.min(sessionInfo.nInfoLen, info.length), bufferSize);
    }

    public boolean closeStream(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.stream) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.stopRendering();
        p.closeSource();
        return true;
    }

    public boolean openFile(int port, String path) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (path == null || !new File(path).isFile()) {
            return fail(port, PLAYM4_OPEN_FILE_ERROR);
        }
        synchronized (p) {
            if (p.isOpen()) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            try {
                p.file = new RandomAccessFile(path, "r");
                p.fileFrames = (int) ((p.file.length() + FRAME_SIZE - 1) / FRAME_SIZE);
            } catch (IOException e) {
                p.file = null;
                return fail(port, PLAYM4_OPEN_FILE_ERROR);
            }
        }
        return true;
    }

    public boolean closeFile(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.file == null) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.stopRendering();
        p.closeSource();
        return true;
    }

    /** Seconds of the opened file, FRAME_RATE frames to a second. */
    public int getFileTime(int port) {
        Port p = port(port);
        if (p == null || p.file == null) {
            return 0;
        }
        // The length comes only from the byte count at 25 frames of 4096 bytes a second (a
        // 1,024,000-byte file gives 250 frames, so 10 s), whereas the real player SDK takes it
        // from the file's own timing.
        return p.fileFrames / FRAME_RATE;
    }

    public boolean setDisplayBuf(int port, int frames) {
        // The frame count is ignored here, whereas the real player SDK uses it to size its display
        // buffer.
        return port(port) != null;
    }

    public boolean setHardDecode(int port, int hardDecode) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.hardDecode = hardDecode == 1;
        return true;
    }

    public int getDecoderType(int port) {
        Port p = port(port);
        return p != null && p.hardDecode ? 1 : 0;
    }

    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB displayCB) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.displayCB = displayCB;
        return true;
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB endCB) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.endCB = endCB;
        return true;
    }

    public boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB fileRefCB) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.fileRefCB = fileRefCB;
        return true;
    }

    public boolean setPreRecordFlag(int port, boolean record) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.isOpen()) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.preRecord = record;
        return true;
    }

    public boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB preRecordCB) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.preRecordCB = preRecordCB;
        return true;
    }

    /** The surface may be null: frames then only reach the callbacks. */
    public boolean playEx(int port, SurfaceTexture surface) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.isOpen()) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.surface = surface;
        p.startRendering();
        return true;
    }

    public boolean setVideoWindowEx(int port, int region, SurfaceTexture surface) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.surface = surface;
        return true;
    }

    public boolean playSound(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        // Only a flag is set and no sound is ever played, whereas the real player SDK starts audio
        // output for the port.
        p.sound = true;
        return true;
    }

    public boolean adjustWaveAudio(int port, int volume) {
        return port(port) != null;
    }

    public boolean stop(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.stopRendering();
        return true;
    }

    /** pause 1 pauses, 0 resumes. */
    public boolean pause(int port, int pause) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.isOpen()) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        synchronized (p) {
            p.paused = pause == 1;
        }
        return true;
    }

    public boolean inputData(int port, byte[] data, int dataLen) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (data == null || dataLen < 0 || dataLen > data.length) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        synchronized (p) {
            if (!p.stream) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            if (p.queued + dataLen > p.bufferSize) {
                return fail(port, PLAYM4_BUF_OVER);
            }
            if (dataLen > 0) {
                p.source.add(Arrays.copyOf(data, dataLen));
                p.queued += dataLen;
            }
        }
        return true;
    }

    /** Bytes given to the port and not shown yet. */
    public int getSourceBufferRemain(int port) {
        Port p = port(port);
        if (p == null) {
            return 0;
        }
        synchronized (p) {
            return p.queued;
        }
    }

    public boolean resetBuffer(int port, int bufferType) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            if (!p.stream) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            p.source.clear();
            p.headOffset = 0;
            p.queued = 0;
            if (p.seekFrame >= 0) {
                p.streamFrame = p.seekFrame;
                p.seekFrame = -1;
            }
        }
        return true;
    }

    /**
     * Byte offset of a time in the stream, FRAME_SIZE bytes to a frame. The source reset next is
     * taken to go on from that time (the stream carries no time stamps of its own here).
     */
    public int getPlayTimeOffset(int port, int timeMs) {
        Port p = port(port);
        if (p == null || timeMs < 0) {
            return -1;
        }
        synchronized (p) {
            p.seekFrame = (int) ((long) timeMs * FRAME_RATE / 1000);
        }
        return (int) Math.min(Integer.MAX_VALUE, (long) timeMs * FRAME_RATE / 1000 * FRAME_SIZE);
    }

    /** Moves the opened file to a time in ms. */
    public boolean setPlayedTimeEx(int port, int timeMs) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            if (p.file == null) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            int frame = (int) ((long) timeMs * FRAME_RATE / 1000);
            if (timeMs < 0 || frame > p.fileFrames) {
                return fail(port, PLAYM4_PARA_OVER);
            }
            p.fileFrame = frame;
            p.endReported = false;
        }
        return true;
    }

    /** Seconds played: the file position for a file, the frames shown for a stream. */
    public int getPlayedTime(int port) {
        Port p = port(port);
        if (p == null) {
            return 0;
        }
        synchronized (p) {
            return (p.file != null ? p.fileFrame : p.frames) / FRAME_RATE;
        }
    }

    public int getPlayedFrames(int port) {
        Port p = port(port);
        if (p == null) {
            return 0;
        }
        synchronized (p) {
            return p.frames;
        }
    }

    /**
     * Time of the frame shown last: the time the first frame was shown plus the frames since, or
     * for a stream plus the frame's place in the stream.
     */
    public boolean getSystemTime(int port, MPSystemTime systemTime) {
        Port p = port(port);
        if (p == null || systemTime == null) {
            return false;
        }
        long time;
        synchronized (p) {
            if (p.firstFrameTime == 0) {
                return fail(port, PLAYM4_NO_PICTURE);
            }
            time = p.firstFrameTime + (long) ((p.stream ? p.streamFrame : p.frames) - 1) * 1000 / FRAME_RATE;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        systemTime.year = calendar.get(Calendar.YEAR);
        systemTime.month = calendar.get(Calendar.MONTH) + 1;
        systemTime.day = calendar.get(Calendar.DAY_OF_MONTH);
        systemTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
        systemTime.min = calendar.get(Calendar.MINUTE);
        systemTime.sec = calendar.get(Calendar.SECOND);
        systemTime.ms = calendar.get(Calendar.MILLISECOND);
        return true;
    }

    public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.lastFrame() == null) {
            return fail(port, PLAYM4_NO_PICTURE);
        }
        // The size is always 160 by 90 here, whereas the real player SDK reports the resolution of
        // the decoded video.
        width.value = PICTURE_WIDTH;
        height.value = PICTURE_HEIGHT;
        return true;
    }

    /** With a null buffer only the size is given back. */
    public boolean getBMP(int port, byte[] buffer, int bufferSize, MPInteger size) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        byte[] frame = p.lastFrame();
        if (frame == null) {
            return fail(port, PLAYM4_NO_PICTURE);
        }
        return copyPicture(port, bmp(frame), buffer, bufferSize, size);
    }

    public boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger size) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        byte[] frame = p.lastFrame();
        if (frame == null) {
            return fail(port, PLAYM4_NO_PICTURE);
        }
        if (buffer == null) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        int[] colors = new int[PICTURE_WIDTH * PICTURE_HEIGHT];
        for (int i = 0; i < colors.length; i++) {
            int grey = frame[i % frame.length] & 0xff;
            colors[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return copyPicture(port, out.toByteArray(), buffer, bufferSize, size);
    }

    private boolean copyPicture(int port, byte[] picture, byte[] buffer, int bufferSize, MPInteger size) {
        size.value = picture.length;
        if (buffer == null) {
            return true;
        }
        if (bufferSize < picture.length || buffer.length < picture.length) {
            return fail(port, PLAYM4_BUF_TOO_SMALL);
        }
        System.arraycopy(picture, 0, buffer, 0, picture.length);
        return true;
    }

    /** A 24-bit BMP whose pixels are the frame's bytes as grey. */
    private static byte[] bmp(byte[] frame) {
        int rowSize = (PICTURE_WIDTH * 3 + 3) & ~3;
        int imageSize = rowSize * PICTURE_HEIGHT;
        byte[] bmp = new byte[54 + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, 54);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, PICTURE_WIDTH);
        putInt(bmp, 22, PICTURE_HEIGHT);
        bmp[26] = 1;
        bmp[28] = 24;
        putInt(bmp, 34, imageSize);
        for (int y = 0; y < PICTURE_HEIGHT; y++) {
            for (int x = 0; x < PICTURE_WIDTH; x++) {
                byte grey = frame[(y * PICTURE_WIDTH + x) % frame.length];
                int at = 54 + y * rowSize + x * 3;
                bmp[at] = grey;
                bmp[at + 1] = grey;
                bmp[at + 2] = grey;
            }
        }
        return bmp;
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }

    private synchronized Port port(int port) {
        if (port < 0 || port >= MAX_PORT || mPorts[port] == null) {
            if (port >= 0 && port < MAX_PORT) {
                mLastErrors[port] = PLAYM4_PARA_OVER;
            }
            return null;
        }
        return mPorts[port];
    }

    private synchronized boolean fail(int port, int error) {
        if (port >= 0 && port < MAX_PORT) {
            mLastErrors[port] = error;
        }
        return false;
    }

    private static final class Port {
        final int id;
        int streamMode;
        boolean stream;
        byte[] head;
        int bufferSize;
        final ArrayDeque<byte[]> source = new ArrayDeque<>();
        int headOffset;
        int queued;
        RandomAccessFile file;
        int fileFrames;
        int fileFrame;
        int streamFrame;
        int seekFrame = -1;
        boolean endReported;
        boolean hardDecode;
        boolean sound;
        boolean paused;
        boolean preRecord;
        SurfaceTexture surface;
        PlayerCallBack.PlayerDisplayCB displayCB;
        PlayerCallBack.PlayerPlayEndCB endCB;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        int frames;
        long firstFrameTime;
        byte[] lastFrame;
        Thread renderer;

        Port(int id) {
            this.id = id;
        }

        synchronized boolean isOpen() {
            return stream || file != null;
        }

        synchronized byte[] lastFrame() {
            return lastFrame;
        }

        synchronized void startRendering() {
            if (renderer != null) {
                return;
            }
            renderer = new Thread(this::render, "PlayM4-port-" + id);
            renderer.setDaemon(true);
            renderer.start();
        }

        void stopRendering() {
            Thread thread;
            synchronized (this) {
                thread = renderer;
                renderer = null;
            }
            if (thread != null && thread != Thread.currentThread()) {
                thread.interrupt();
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        synchronized void closeSource() {
            stream = false;
            head = null;
            source.clear();
            headOffset = 0;
            queued = 0;
            streamFrame = 0;
            seekFrame = -1;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                file = null;
            }
            fileFrames = 0;
            fileFrame = 0;
            endReported = false;
            preRecord = false;
        }

        /** The next frame, or null when nothing is waiting. */
        private byte[] nextFrame() throws IOException {
            if (file != null) {
                if (fileFrame >= fileFrames) {
                    return null;
                }
                byte[] frame = new byte[(int) Math.min(FRAME_SIZE, file.length() - (long) fileFrame * FRAME_SIZE)];
                file.seek((long) fileFrame * FRAME_SIZE);
                file.readFully(frame);
                fileFrame++;
                return frame;
            }
            if (queued == 0) {
                return null;
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream(Math.min(FRAME_SIZE, queued));
            while (frame.size() < FRAME_SIZE && !source.isEmpty()) {
                byte[] chunk = source.peek();
                int take = Math.min(FRAME_SIZE - frame.size(), chunk.length - headOffset);
                frame.write(chunk, headOffset, take);
                headOffset += take;
                if (headOffset == chunk.length) {
                    source.poll();
                    headOffset = 0;
                }
            }
            queued -= frame.size();
            streamFrame++;
            return frame.toByteArray();
        }

        private void render() {
            PlayerCallBack.PlayerFileRefCB refCB;
            synchronized (this) {
                refCB = file != null ? fileRefCB : null;
            }
            if (refCB != null) {
                refCB.onFileRefDone(id);
            }
            long interval = 1000 / FRAME_RATE;
            while (true) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
                byte[] frame;
                int frameNo;
                PlayerCallBack.PlayerDisplayCB display;
                PlayerCallBack.PlayerPlayEndCB end = null;
                PlayerCallBack.PlayerPreRecordCB record;
                synchronized (this) {
                    if (renderer != Thread.currentThread()) {
                        return;
                    }
                    if (paused) {
                        continue;
                    }
                    try {
                        frame = nextFrame();
                    } catch (IOException e) {
                        frame = null;
                    }
                    if (frame == null) {
                        if (file != null && fileFrame >= fileFrames && !endReported) {
                            endReported = true;
                            end = endCB;
                        }
                    } else {
                        frames++;
                        if (firstFrameTime == 0) {
                            firstFrameTime = System.currentTimeMillis();
                        }
                        lastFrame = frame;
                    }
                    frameNo = frames;
                    display = displayCB;
                    record = preRecord ? preRecordCB : null;
                }
                if (frame != null) {
                    if (record != null) {
                        record.onPreRecord(FRAME_TYPE_VIDEO, frame, frame.length);
                    }
                    if (display != null) {
                        // The callback gets the raw input bytes with the fixed 160 by 90 size,
                        // whereas the real player SDK hands over decoded picture data at the
                        // video's own size.
                        display.onDisplay(id, frame, frame.length, PICTURE_WIDTH, PICTURE_HEIGHT,
                                (frameNo - 1) * 1000 / FRAME_RATE, FRAME_TYPE_VIDEO, frameNo);
                    }
                } else if (end != null) {
                    end.onPlayEnd(id);
                }
            }
        }
    }
}
