/*
 * Builds a 16-bit PCM WAV file: a 44-byte header, then a sine wave of amplitude 16000, with the
 * same sample written to every channel. store() inserts a library entry for a file.
 */
package com.torsaria.musicspeedchanger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes sine-tone WAV files for the tests. */
final class TestAudio {
	private TestAudio() {
	}

	static File wav(File file, double seconds, double frequency, int channels, int rate) throws IOException {
		// The frame count is truncated. For example, 1.5 s at 8000 Hz gives 12000 frames, which is
		// 24000 data bytes in mono.
		int frames = (int) (seconds * rate);
		ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length less 8. The fmt chunk is 16 bytes, with format 1, a
		// byte rate of rate·channels·2 and a block align of channels·2.
		b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(frames * channels * 2);
		for (int i = 0; i < frames; i++) {
			short s = (short) (Math.sin(2 * Math.PI * frequency * i / rate) * 16000);
			for (int c = 0; c < channels; c++) {
				b.putShort(s);
			}
		}
		// Creates missing parent directories before the file is opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	static AudioFileEntry store(AudioDatabaseHelper db, File file) {
		AudioFileEntry entry = new AudioFileEntry(file.getAbsolutePath());
		db.insertAudioFile(entry);
		return entry;
	}
}
