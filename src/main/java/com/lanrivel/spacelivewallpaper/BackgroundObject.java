/*
 * Draws a full-screen textured background quad and can swap its texture while running. initialize
 * looks up the shader's uniform and attribute handles, then loads the starting texture through
 * switchBackground. draw reads positions from the shared static buffers[0] and texture coordinates
 * from buffers[1], places the quad 20 units down -Z, and uploads projection × view × model as the
 * MVP.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;

public class BackgroundObject extends BaseObject {

	/**
	 * Six vertices of three floats each; draw passes 18 / 3 = 6 vertices, which is two triangles.
	 */
	private static final int VERTEX_DATA_COUNT = 6 * 3;
	/**
	 * Texture number given at construction; only initialize reads it.
	 */
	private int startTextureName;

	public BackgroundObject(Context c, int textureNum) {
		super(c);
		this.startTextureName = textureNum;
	}

	@Override
	public void initialize(Context c, int program) throws IOException {
		this.programHandle = program;
		MVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		texUniformHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		texCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
		switchBackground(c, startTextureName);
	}

	public void switchBackground(Context c, int bg) {
		
		String textureName = "";
		// Values 1 to 3 pick a texture name, and any other value, 0 included, falls back to "bg".
		// For example, 2 on a small screen becomes "bg2Low" and is read from textures/bg2Low.pkm.
		switch(bg){
			case 1: {
				textureName = "bg";
				break;
			}
			case 2: {
				textureName = "bg2";
				break;
			}
			case 3: {
				textureName = "bg3";
				break;
			}
			default: {
				textureName = "bg";
			}
		}
		
		// Small screens load the "Low" variant of the chosen texture.
		if (isSmallScreen){
			textureName += "Low";
		
		}
		
		// A failed load is only logged, and textureHandle keeps its previous value. A successful one
		// frees the texture it replaces, unless a new GL context gave the new one the same handle.
		int oldTextureHandle = textureHandle;
		try {
			textureHandle = TextureHelper.loadETCTexture(c.getAssets().open("textures/" + textureName + ".pkm"));
			if (oldTextureHandle != 0 && oldTextureHandle != textureHandle) {
				GLES20.glDeleteTextures(1, new int[] { oldTextureHandle }, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(float[] viewMatrix, float[] projectionMatrix) {
		GLES20.glUseProgram(programHandle);
		Matrix.setIdentityM(modelMatrix, 0);
		// Depth -20 on Z, the same depth LayerObject and CometObject use.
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
		// Unbinding here is harmless because glVertexAttribPointer already recorded which buffer
		// each attribute reads.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VERTEX_DATA_COUNT / 3);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordinateHandle);
	}
}
