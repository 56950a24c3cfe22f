package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.opengl.ETC1;
import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Loads the ETC1 (.pkm) textures from assets/textures and binds them for drawing.
 */
public class TextureHelper {

	private static final byte[] PKM_MAGIC = { 'P', 'K', 'M', ' ', '1', '0' };

	/**
	 * Loads textures/name.pkm, or textures/nameLow.pkm on a small screen.
	 */
	public static int getTextureHandle(Context c, String name, boolean isSmallScreen) throws IOException {
		String fileName = isSmallScreen ? name + "Low" : name;
		return loadETCTexture(c.getAssets().open("textures/" + fileName + ".pkm"));
	}

	/**
	 * Reads a PKM file (16-byte big-endian header, then the ETC1 blocks), uploads it to a new
	 * texture and returns its handle. The stream is closed in every case.
	 */
	public static int loadETCTexture(InputStream input) throws IOException {
		try (DataInputStream in = new DataInputStream(input)) {
			byte[] magic = new byte[PKM_MAGIC.length];
			in.readFully(magic);
			for (int i = 0; i < magic.length; i++) {
				if (magic[i] != PKM_MAGIC[i]) {
					throw new IOException("Not a PKM file");
				}
			}
			in.readUnsignedShort(); // format: 0, ETC1 RGB without mipmaps
			in.readUnsignedShort(); // padded width
			in.readUnsignedShort(); // padded height
			int width = in.readUnsignedShort();
			int height = in.readUnsignedShort();
			byte[] blocks = new byte[((width + 3) / 4) * ((height + 3) / 4) * 8];
			in.readFully(blocks);
			ByteBuffer data = ByteBuffer.allocateDirect(blocks.length).order(ByteOrder.nativeOrder());
			data.put(blocks).position(0);

			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, width, height, 0,
					blocks.length, data);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			return textures[0];
		}
	}

	/**
	 * Makes unit active, binds the texture to it and points the sampler uniform at that unit.
	 */
	public static void bindTexture(int unit, int textureHandle, int uniformHandle) {
		GLES20.glActiveTexture(unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
		GLES20.glUniform1i(uniformHandle, unit - GLES20.GL_TEXTURE0);
	}
}
