/*
 * STAND-IN for the phone's media device (MMAPI's javax.microedition.media.Manager), not the real
 * one. MicroEmulator's own players fail without a sound device and give no VolumeControl for the
 * full name, so this one goes before microemu-midp on the run and test classpaths and stays out of
 * the MIDlet jar. Its players play no sound: they keep MMAPI's states, media time, loop count and
 * a VolumeControl, and a started player returns to PREFETCHED once the length of its media (read
 * from the MIDI or WAV data by javax.sound) times its loop count has passed.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = stream.read(buffer)) > 0;) {
            data.write(buffer, 0, read);
        }
        return new SilentPlayer(data.toByteArray(), type);
    }

    /** A player with MMAPI's states and no sound device. Times are in microseconds. */
    static final class SilentPlayer implements Player, VolumeControl {
        private final byte[] data;
        private final String type;
        private final Vector listeners = new Vector();
        private int state = UNREALIZED;
        private long duration = TIME_UNKNOWN;
        private long mediaTime;
        private int loopCount = 1;
        private long startedAt;
        private int level = 100;
        private boolean muted;

        SilentPlayer(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }

        public synchronized void realize() throws MediaException {
            if (state == UNREALIZED) {
                try {
                    if (type != null && type.indexOf("midi") >= 0) {
                        duration = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
                    } else {
                        AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
                        duration = (long) (audio.getFrameLength() * 1000000L / audio.getFormat().getFrameRate());
                    }
                } catch (Exception e) {
                    throw new MediaException("cannot read " + type + ": " + e);
                }
                state = REALIZED;
            }
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() throws MediaException {
            prefetch();
            if (getState() == PREFETCHED) {
                startedAt = System.currentTimeMillis();
                state = STARTED;
                send(PlayerListener.STARTED, new Long(mediaTime));
            }
        }

        public synchronized void stop() throws MediaException {
            if (getState() == STARTED) {
                mediaTime = playedTime();
                state = PREFETCHED;
                send(PlayerListener.STOPPED, new Long(mediaTime));
            }
        }

        /**
         * In MMAPI, deallocate on a started player calls stop and so sends STOPPED. This stub only
         * keeps the media time and sends nothing.
         */
        public synchronized void deallocate() {
            if (getState() == STARTED) {
                mediaTime = playedTime();
            }
            if (state == STARTED || state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                state = CLOSED;
                send(PlayerListener.CLOSED, null);
            }
        }

        public synchronized long setMediaTime(long time) throws MediaException {
            mediaTime = Math.max(0, Math.min(time, duration));
            if (state == STARTED) {
                startedAt = System.currentTimeMillis();
            }
            return mediaTime;
        }

        public synchronized long getMediaTime() {
            return getState() == STARTED ? playedTime() % Math.max(duration, 1) : mediaTime;
        }

        /** A started player whose loops have all played goes back to PREFETCHED here. */
        public synchronized int getState() {
            // END_OF_MEDIA is sent only when a call reaches this check. A real player sends it
            // when its media ends, whether or not its state is polled.
            if (state == STARTED && loopCount > 0 && playedTime() >= duration * loopCount) {
                mediaTime = 0;
                state = PREFETCHED;
                send(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
            return state;
        }

        private long playedTime() {
            return mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
        }

        public long getDuration() {
            return duration;
        }

        public String getContentType() {
            return type;
        }

        /**
         * MMAPI throws IllegalStateException when the loop count is set on a started or closed
         * player. This stub makes no state check.
         */
        public synchronized void setLoopCount(int count) {
            if (count == 0) {
                throw new IllegalArgumentException("loop count 0");
            }
            loopCount = count;
        }

        public void addPlayerListener(PlayerListener listener) {
            listeners.addElement(listener);
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        private void send(String event, Object value) {
            for (int i = 0; i < listeners.size(); ++i) {
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, value);
            }
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String name) {
            return "VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name) ? this : null;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        /**
         * MMAPI's VolumeControl sends VOLUME_CHANGED to listeners when the level changes. This
         * stub sends nothing.
         */
        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public int getLevel() {
            return level;
        }
    }
}
