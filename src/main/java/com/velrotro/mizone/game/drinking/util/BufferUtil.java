package com.velrotro.mizone.game.drinking.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {

	/**
	 * A direct, native-order buffer holding a, positioned at 0, as the GL pointer calls need.
	 */
	public static FloatBuffer getToFloatBuffer(float[] a) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(a);
		buffer.position(0);
		return buffer;
	}
}
