/*
 * Draws one animated UFO sprite that crosses the screen, picks a new route each time it has
 * drifted past the borders, and steps its texture through a sprite sheet. initialize looks up the
 * shader handles, reserves the texture-coordinate buffer and starts the first route request. After
 * that, move advances the position each tick and draw renders a scaled quad showing the current
 * sheet cell. Routes are computed by GetNewPosition off the calling thread and written back under
 * the object's lock, the same lock that move, draw, getSort and setSort take.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.opengl.Matrix;
import android.os.AsyncTask;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;
import static java.nio.ByteOrder.nativeOrder;

public class UFOObject extends BaseObject {

    private final static int VERTEX_DATA_COUNT = 18;
    private final static int TEXTURE_DATA_COUNT = 12;

    private final int[] buffer = new int[1];
    /**
     * Static, so every instance shares it; draw reads VERTEX_DATA_COUNT / 3 = 6 vertices (two
     * triangles) from it.
     */
    public static int vertexBuffer = 0;
    /**
     * Direct, native-order buffer of exactly TEXTURE_DATA_COUNT floats, reused on every call for
     * the six UV pairs.
     */
    private FloatBuffer dataBuffer;
    private float xPos, yPos;
    /**
     * Counts getTexCoordData calls toward the next sheet step.
     */
    int frame = 1;
    /**
     * Counts move calls spent outside the borders before the UFO goes idle.
     */
    int waitFrame = 1;
    private boolean animate = true;
    private float animSpeed = 2f;
    private float spriteSizeY = 0.2f;
    private float spriteSizeX = 0.2f;
    private float currentU, currentV;
    private boolean firstTime = true;
    private int framesCounter;
    private int frames = 25;
    private float size = 0.4f;
    private float mVecX, mVecY;
    /**
     * Last layer seen, so a route only raises sort when zIndex actually flips.
     */
    private int oldZIndex;
    private boolean sort;
    private boolean isIdle;
    private float moveSpeed;

    private int delay;

    public synchronized boolean getSort() {
        return sort;
    }

    public synchronized void setSort(boolean set) {
        this.sort = set;
    }

    public UFOObject(Context context) {
        super(context);

        moveSpeed = 50;
        xPos = -2.0f;

        zIndex = -2;
        oldZIndex = zIndex;
        sort = false;

        delay = 5;

        ByteBuffer temp = ByteBuffer.allocateDirect(TEXTURE_DATA_COUNT * 4);
        temp.order(nativeOrder());
        dataBuffer = temp.asFloatBuffer();
    }

    @Override
    public void initialize(Context context, int programHandle) throws IOException {
        this.programHandle = programHandle;
        MVPMatrixHandle = glGetUniformLocation(programHandle, "u_MVPMatrix");
        texUniformHandle = glGetUniformLocation(programHandle, "u_Texture");
        positionHandle = glGetAttribLocation(programHandle, "a_Position");
        texCoordinateHandle = glGetAttribLocation(programHandle, "a_TexCoordinate");

        glGenBuffers(1, buffer, 0);
        FloatBuffer data = getTexCoordData();
        glBindBuffer(GL_ARRAY_BUFFER, buffer[0]);
        // Only reserves 12 × 4 = 48 bytes; the contents are uploaded on each draw. The
        // getTexCoordData call above also steps the animation counters once.
        glBufferData(GL_ARRAY_BUFFER, data.capacity() * 4, null, GL_DYNAMIC_DRAW);
        glBindBuffer(GL_ARRAY_BUFFER, 0);

        // Keeps later calls to initialize from starting a second route request.
        if (firstTime) {
            askForPosition();
            firstTime = false;
        }

        textureHandle = TextureHelper.getTextureHandle(context, "ufoTex", isSmallScreen);
    }

    @Override
    public synchronized void draw(float[] viewMatrix, float[] projectionMatrix) {
        glUseProgram(programHandle);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, xPos, yPos, -20.0f);
        // Size starts at 0.4 and is 0.02 to 0.25 once a route has arrived.
        Matrix.scaleM(modelMatrix, 0, size, size, size);
        TextureHelper.bindTexture(GL_TEXTURE0, textureHandle, texUniformHandle);

        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);

        glEnableVertexAttribArray(positionHandle);
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, stride, 0);
        // Texture coordinates have their own buffer, re-uploaded every draw because the sheet cell
        // changes.
        glBindBuffer(GL_ARRAY_BUFFER, buffer[0]);

        FloatBuffer data = getTexCoordData();
        glBufferData(GL_ARRAY_BUFFER, data.capacity() * 4, data, GL_DYNAMIC_DRAW);

        glEnableVertexAttribArray(texCoordinateHandle);
        glVertexAttribPointer(texCoordinateHandle, 2, GL_FLOAT, false, stride, 0);


        Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // View × model is formed first, then projection is multiplied on the left, giving
        // projection × view × model.
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
        glUniformMatrix4fv(MVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // Unbinding does not detach the attributes, because each pointer keeps the buffer that was
        // bound when it was set.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glDrawArrays(GL_TRIANGLES, 0, VERTEX_DATA_COUNT / 3);

        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(texCoordinateHandle);
    }

    private FloatBuffer getTexCoordData() {
        // The UVs are captured before the step below, so each draw shows the cell reached on the
        // previous call.
        float[] texCoordData = {
                currentU + spriteSizeX, currentV,
                currentU, currentV,
                currentU, currentV + spriteSizeY,
                currentU, currentV + spriteSizeY,
                currentU + spriteSizeX, currentV + spriteSizeY,
                currentU + spriteSizeX, currentV,
        };

        if (animate) {
            // Frame starts at 1 and is incremented after the test, so with animSpeed 2 the cell
            // advances every second call. A value of 1 fails the test; 2 passes, resets to 0 and
            // then becomes 1 again.
            if (frame % animSpeed == 0) {
                currentU = (currentU + spriteSizeX);
                // Stepping past the last column wraps to the next row, and stepping past the last
                // row wraps back to the top.
                if (currentU >= 1) {
                    currentU = 0;
                    currentV = (currentV + spriteSizeY);
                }
                if (currentV >= 1) {
                    currentV = 0;
                }
                framesCounter++;

                frame = 0;
            }
            frame++;
        }

        // After frames (25) steps the sheet restarts at its first cell, wherever U and V had
        // reached.
        if (framesCounter >= frames) {
            currentU = 0.0f;
            currentV = 0.0f;
            framesCounter = 0;
        }

        // The put fills positions 0 to 11, and position(0) rewinds so the upload and the next put
        // both start at the front.
        dataBuffer.put(texCoordData);
        dataBuffer.position(0);
        return dataBuffer;
    }

    private void askForPosition() {
        // Passes the top border, the right border and the current position; the task reads only
        // the first three values.
        new GetNewPosition().execute(worldBorders[1], worldBorders[2], xPos, yPos, null, null);
    }

    public synchronized void move() {
        if (!isIdle) {
            // With moveSpeed at 310 − 1000 × size, a size 0.25 UFO moves 2/60 ≈ 0.033 per call
            // along its unit vector and a size 0.02 one 2/290 ≈ 0.007, so bigger UFOs move faster.
            xPos += mVecX / moveSpeed * 2;
            yPos += mVecY / moveSpeed * 2;

            if (isOutsideRenderingBorders()) {
                // The UFO keeps moving while waitFrame climbs; with waitFrame at 1 and delay at 5,
                // it goes idle on the fourth move outside.
                waitFrame++;
                if (waitFrame % delay == 0) {
                    waitFrame = 1;
                    isIdle = true;
                }
            }
        } else {
            // Motion resumes at once, so the old vector carries the UFO on until onPostExecute
            // replaces it.
            askForPosition();
            isIdle = false;
        }
    }

    public boolean isOutsideRenderingBorders() {
        // The comparisons treat worldBorders[2] as the right edge, [0] as left, [1] as top and [3]
        // as bottom. Size pads each edge, so the whole sprite must be past it.
        return (xPos - size) > worldBorders[2] || (xPos + size) < worldBorders[0] || (yPos - size) > worldBorders[1] || (yPos + size) < worldBorders[3];
    }

    private class GetNewPosition extends AsyncTask<Float, Void, Float[]> {

        @Override
        protected Float[] doInBackground(Float... params) {
            int ySign = 1;

            float sx = params[2];

            // target x lies between two and three times the right border, on the side opposite to the current one
            float x1 = params[1] * 2;
            float x2 = params[1] * 3;

            float xMax = x2 * 1000;
            float xMin = x1 * 1000;
            // Example with a right border of 1: xMin is 2000 and xMax 3000, so x becomes 2.0 to
            // 3.0 after the division, and it is negated when the UFO currently sits on the right.
            float x = (int) (Math.random() * (xMax - xMin + 1)) + xMin;
            if (sx > 0) {
                x *= -1;
            }
            x /= 1000;

            float yMax = params[0] * 1000;
            int yMin = 0;
            // Both y and endY run from 0 up to the top border with a random sign. endY becomes the
            // new starting height in onPostExecute, and y is the height aimed at.
            float y = (int) (Math.random() * (yMax - yMin + 1)) + yMin;
            if (Math.random() < 0.5) {
                ySign = 1;
            } else {
                ySign = -1;
            }
            y /= (ySign * 1000);

            float endY = (int) (Math.random() * (yMax - yMin + 1)) + yMin;
            if (Math.random() < 0.5) {
                ySign = 1;
            } else {
                ySign = -1;
            }
            endY /= (ySign * 1000);

            // The direction runs from the current x and the new start height toward the target,
            // then is normalised to length 1 so speed depends only on moveSpeed.
            float dx = x - sx;
            float dy = y - endY;

            float length = (float) Math.sqrt(dx * dx + dy * dy);
            dx /= length;
            dy /= length;

            //size
            int maxS = 250;
            int minS = 20;
            // Size falls in 0.020 to 0.250, in steps of 0.001.
            float s = (int) (Math.random() * (maxS - minS + 1)) + minS;
            s /= 1000;

            //delay
            int maxD = 60;
            int minD = 10;
            // Sets how many moves outside the borders pass, 10 to 60, before the next route is
            // requested.
            int d = (int) (Math.random() * (maxD - minD + 1)) + minD;
            // onPostExecute reads these by index: direction x, direction y, start height, size,
            // delay.
            return new Float[]{dx, dy, endY, s, (float) d};
        }

        @Override
        protected void onPostExecute(Float[] result) {
            // Runs on the main thread; the lock keeps the render thread's move and draw from
            // seeing half a new route.
            synchronized (UFOObject.this) {
                mVecX = result[0];
                mVecY = result[1];
                yPos = result[2];
                size = result[3];
                delay = result[4].intValue();
                // UFOs smaller than 0.1 go to layer −4 and others to −2; a change raises sort,
                // which getSort reports until setSort clears it.
                zIndex = size <0.1f ? -4 : -2;
                if(oldZIndex != zIndex) {
                    sort = true;
                    oldZIndex = zIndex;
                }
                // Stays between 60 and 290 for sizes 0.02 to 0.25, so the divisor in move never
                // reaches zero.
                moveSpeed = (310 - 1000 * size);
            }
        }
    }
}
