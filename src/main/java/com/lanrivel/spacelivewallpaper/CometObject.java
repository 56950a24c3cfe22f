/*
 * Draws one comet sprite that crosses the scene, then respawns somewhere random. move advances the
 * position, and each draw uploads texture coordinates for the current cell of a sprite sheet,
 * which also steps the animation. When the comet has stayed outside the borders for a random
 * number of move calls, an AsyncTask picks a new x, size, velocity and wait. The result is applied
 * on the main thread under the object's lock, which move, draw and the sort accessors share. A
 * zIndex change sets sort so the caller can reorder objects.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.AsyncTask;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CometObject extends BaseObject {
	private static final int VERTEX_DATA_COUNT = 6 * 3;
	private static final int TEXTURE_DATA_COUNT = 6 * 2;
	/**
	 * Buffer name for the quad positions, static so every comet shares it.
	 */
	public static int vertexBuffer;
	private boolean isIdle;
	private float mVecX, mVecY;

	/**
	 * Per-comet buffer for the animated texture coordinates.
	 */
	private final int[] buffer = new int[1];
	int frame = 1;
	private boolean animate = true;
	/**
	 * Each sprite cell is a third of the texture in each direction, and an animSpeed of 2 advances
	 * one cell every second call.
	 */
	private float animSpeed = 2.0f, spriteSizeY = 1.0f / 3.0f, spriteSizeX = 1.0f / 3.0f;
	private FloatBuffer dataBuffer;
	private int waitFrames, waitFrame;
	/**
	 * Only 6 cells play before the animation returns to cell (0,0).
	 */
	private int frames = 6, framesCounter;
	private float currentU, currentV, size = 0.4f, xPos = 0f, yPos = 2f;
	private boolean firstTime = true, isReversedTexture;
	private int oldZIndex;
	private boolean sort;

	public CometObject(Context c) {
		super(c);
		this.zIndex = -11;
		this.oldZIndex = zIndex;
		sort = false;
		// 12 floats × 4 bytes = 48 bytes, direct and in native order as GL needs for client-side
		// data.
		ByteBuffer bb = ByteBuffer.allocateDirect(TEXTURE_DATA_COUNT * 4);
		bb.order(ByteOrder.nativeOrder());
		dataBuffer = bb.asFloatBuffer();
		this.isReversedTexture = true;
	}


	public synchronized boolean getSort() {
		return sort;
	}

	public synchronized void setSort(boolean value) {
		this.sort = value;
	}

	@Override
	public void initialize(Context c, int program) throws IOException {
		this.programHandle = program;
		MVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		texUniformHandle = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
		texCoordinateHandle = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
		// Set up the buffer for the animated texture coordinates
		GLES20.glGenBuffers(1, buffer, 0);
		FloatBuffer texBuffer = getTexCoordData();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		// Allocates storage only (null data); draw uploads the real coordinates on every frame.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texBuffer.capacity() * 4, null, GLES20.GL_DYNAMIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		// The first spawn request happens once, even if initialize runs again for a new GL
		// context.
		if (firstTime) {
			askForPosition();
			firstTime = false;
		}
		textureHandle = TextureHelper.getTextureHandle(c, "cometTex", this.isSmallScreen);
	}

	@Override
	public synchronized void draw(float[] viewMatrix, float[] projectionMatrix) {
		GLES20.glUseProgram(programHandle);
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, xPos, yPos, -20.0f);
		Matrix.scaleM(modelMatrix, 0, size, size, size);
		TextureHelper.bindTexture(GLES20.GL_TEXTURE0, textureHandle, texUniformHandle);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, stride, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		// Uploads the 48 bytes on every draw; getTexCoordData also steps the animation, so each
		// draw call counts as one animation tick.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, TEXTURE_DATA_COUNT * 4, getTexCoordData(), GLES20.GL_DYNAMIC_DRAW);
		GLES20.glEnableVertexAttribArray(texCoordinateHandle);
		GLES20.glVertexAttribPointer(texCoordinateHandle, 2, GLES20.GL_FLOAT, false, stride, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VERTEX_DATA_COUNT / 3);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordinateHandle);
	}

	private FloatBuffer getTexCoordData() {
		// Setup texture animation
		float[] texCoordData;
		// The two variants swap the left and right U values, mirroring the sprite horizontally;
		// isReversedTexture follows the sign of the horizontal speed.
		if (!isReversedTexture) {
			texCoordData = /* Triangles */
			new float[] { currentU + spriteSizeX, currentV, currentU, currentV, currentU, currentV + spriteSizeY, currentU, currentV + spriteSizeY, currentU + spriteSizeX, currentV + spriteSizeY,
					currentU + spriteSizeX, currentV };

		} else {
			texCoordData = /* Triangles */
			new float[] { currentU, currentV, currentU + spriteSizeX, currentV, currentU + spriteSizeX, currentV + spriteSizeY, currentU + spriteSizeX, currentV + spriteSizeY,
							currentU, currentV + spriteSizeY, currentU, currentV };

		}

		// The returned coordinates are built before this step. Trace: frame starts at 1, so the
		// first call only bumps it to 2, and the second call moves U by 1/3 and sets frame back to
		// 1. U wraps to 0 and V moves down a row once U reaches 1.
		if (animate) {
			if (frame % animSpeed == 0) {
				currentU += spriteSizeX;
				if (currentU >= 1) {
					currentU = 0.0f;
					currentV += spriteSizeY;
				}

				if (currentV >= 1) {
					currentV = 0.0f;
				}

				framesCounter++;
				frame = 0;
			}
			frame++;
		}

		// After six steps the cells shown were (0,0), (1/3,0), (2/3,0), (0,1/3), (1/3,1/3) and
		// (2/3,1/3); then the cycle restarts.
		if (framesCounter >= frames) {
			currentU = 0.0f;
			currentV = 0.0f;
			framesCounter = 0;
		}
		// Writes the 12 floats from position 0, then rewinds so GL reads from the start.
		dataBuffer.put(texCoordData);
		dataBuffer.position(0);
		return dataBuffer;
	}

	private void askForPosition() {
		// Passes the top y and the right x; doInBackground reads only the second, as the x range.
		new GetNewPosition().execute(worldBorders[1], worldBorders[2], null, null);
	}

	public synchronized void move() {

		if (isIdle) {
			askForPosition();
			isIdle = false;
		} else {
			// Move the active comet
			xPos += mVecX;
			// mVecY is always positive (0.002 to 0.004), so the comet moves down the screen.
			yPos -= mVecY;
			if (isOutsideRenderingBorders()) {
				// Counts move calls spent outside the borders; after waitFrames of them (100 to
				// 200) the next move requests a new spawn.
				waitFrame++;
				if(waitFrame >= waitFrames){
					waitFrame = 1;
					isIdle = true;
				}
				
			}
		}
	}

	public boolean isOutsideRenderingBorders() {
		
		// There is no test against the top border, so a comet placed at the top y does not count
		// as outside.
		return ((this.xPos - this.size) > worldBorders[2] || (this.xPos + this.size) < worldBorders[0]
				|| (this.yPos + this.size) < worldBorders[3]);
	}

	private class GetNewPosition extends AsyncTask<Float, Void, Float[]> {
		@Override
		protected Float[] doInBackground(Float... data) {
			// Random magnitude from 0 to the right border in steps of 0.001, then a random sign.
			// With a border of 3, this is int(random × 3001) / 1000, giving 0 to 3.000.
			float posX = (int) (Math.random() * (data[1] * 1000 + 1)) / 1000f;
			posX *= (Math.random() < 0.5) ? -1 : 1;
			// Size from 0.020 to 0.050.
			float size = ((int) (Math.random() * (50 - 20 + 1)) + 20) / 1000f;
			// Same speed on both axes, random horizontal direction
			float moveSpeedY = ((int) (Math.random() * (40 - 20 + 1)) + 20) / 10000f;
			float moveSpeedX = moveSpeedY * ((Math.random() < 0.5) ? -1 : 1);
			// Wait from 100 to 200 move calls.
			float waitFrames = ((int) (Math.random() * (200 - 100 + 1)) + 100);
			Float[] f = { posX, size, moveSpeedX, moveSpeedY,
					waitFrames };
			return f;
		}

		@Override
		protected void onPostExecute(Float[] result) {
			// Runs on the main thread; the lock keeps the render thread's move and draw from
			// seeing half a new position.
			synchronized (CometObject.this) {
				xPos = result[0];
				size = result[1];
				yPos = worldBorders[1];
				// Sizes 0.020 to 0.024 get -13, and larger ones get -11.
				zIndex = size < 0.025f ? -13 : -11;
				if(oldZIndex != zIndex){
					sort = true;
					oldZIndex = zIndex;
				}
				isReversedTexture = result[2] < 0;
				mVecX = result[2];
				mVecY = result[3];
				waitFrames = result[4].intValue();
			}
		}
	}
}
