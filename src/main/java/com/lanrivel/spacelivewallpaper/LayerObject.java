/*
 * Draws one textured full-screen quad for a named layer at depth -20. The name picks the texture,
 * with TextureHelper told whether the screen is small, and the zIndex from the constructor is the
 * sort key. The draw path matches the background: positions come from buffers[0], texture
 * coordinates from buffers[1], and the MVP is projection × view × model.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;

public class LayerObject extends BaseObject {

	private static final int VERTEX_DATA_COUNT = 6 * 3;
	private final String layerName;
	public LayerObject(Context c, String layerName, int zIndex) {
		super(c);
		this.zIndex = zIndex;
		this.layerName = layerName;
	}

	@Override
	public void initialize(Context c, int program) throws IOException {
		this.programHandle = program;
		MVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		texUniformHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		texCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");

		// The layer name and the small-screen flag choose which texture TextureHelper returns.
		textureHandle = TextureHelper.getTextureHandle(c, layerName, this.isSmallScreen);
	}

	@Override
	public void draw(float[] viewMatrix, float[] projectionMatrix) {
		GLES20.glUseProgram(programHandle);
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, -20.0f);
		TextureHelper.bindTexture(GLES20.GL_TEXTURE0, textureHandle, texUniformHandle);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, stride, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
		GLES20.glEnableVertexAttribArray(texCoordinateHandle);
		GLES20.glVertexAttribPointer(texCoordinateHandle, 2, GLES20.GL_FLOAT, false, stride, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mMVPMatrix, 0);
		// Safe because each attribute pointer already recorded its buffer.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		// 18 / 3 = 6 vertices, which is two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VERTEX_DATA_COUNT / 3);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordinateHandle);
	}
}
