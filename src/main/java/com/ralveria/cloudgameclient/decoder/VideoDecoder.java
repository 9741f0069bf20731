/*
 * The calls must come in this order: start creates the codec, configure sets the format with the
 * SPS and PPS and starts decoding, and decodeSample then feeds one access unit at a time and
 * renders every output that is ready. stop releases the codec, after which start has to be called
 * again.
 */
package com.ralveria.cloudgameclient.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes H.264 access units with the device's video/avc decoder and renders them to a surface.
 */
public class VideoDecoder {

	private static final String MIME = "video/avc";

	private MediaCodec mCodec;
	private long mPts;

	public void start() throws IOException {
		mCodec = MediaCodec.createDecoderByType(MIME);
	}

	public void configure(Surface surface, int width, int height, ByteBuffer sps, ByteBuffer pps) {
		MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
		// An empty SPS or PPS buffer is left out of the format, so the decoder gets no
		// codec-specific data for that part from it.
		if (sps.remaining() > 0) {
			format.setByteBuffer("csd-0", sps);
		}
		if (pps.remaining() > 0) {
			format.setByteBuffer("csd-1", pps);
		}
		mCodec.configure(format, surface, null, 0);
		mCodec.start();
	}

	/** flags are MediaCodec buffer flags; every ready output is rendered. */
	public void decodeSample(byte[] data, int offset, int length, int flags) {
		// Waits up to 100 ms (the timeout is in microseconds) for an input buffer; if none frees
		// up, this sample is dropped.
		int input = mCodec.dequeueInputBuffer(100000);
		if (input >= 0) {
			ByteBuffer buffer = mCodec.getInputBuffer(input);
			buffer.clear();
			buffer.put(data, offset, length);
			mCodec.queueInputBuffer(input, 0, length, mPts, flags);
			// Timestamps advance a fixed 33,333 µs per queued sample, about 30 frames per second,
			// whatever the stream's real timing.
			mPts += 33333;
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int output;
		// Drains without waiting; format and buffer-change codes are negative and are skipped, and
		// the loop ends only on INFO_TRY_AGAIN_LATER.
		while ((output = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (output >= 0) {
				// true renders the frame to the configured surface.
				mCodec.releaseOutputBuffer(output, true);
			}
		}
	}

	public void stop() {
		// Does nothing when no codec exists, so it may be called before start or again after stop.
		if (mCodec != null) {
			mCodec.stop();
			mCodec.release();
			mCodec = null;
		}
	}
}
