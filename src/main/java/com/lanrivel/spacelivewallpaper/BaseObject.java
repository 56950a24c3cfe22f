/*
 * Holds the state that every drawable scene object shares: shader handles, a model matrix and an
 * MVP matrix, and a zIndex sort key. Static fields are shared by all objects: world borders, two
 * GL buffer names and the orientation flag. Subclasses fill the handles in initialize and use them
 * in draw.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;

import java.io.IOException;

public abstract class BaseObject {

	
	/**
	 * CometObject reads these as left x [0], top y [1], right x [2] and bottom y [3].
	 */
	public static float[] worldBorders = new float[4];
	public static int[] buffers = new int[2];
	public static boolean isLandscape;
	protected int MVPMatrixHandle;
	protected int textureHandle;
	protected int positionHandle;
	protected int texCoordinateHandle;
	protected int zIndex;	
	/**
	 * Byte stride passed to glVertexAttribPointer, where 0 means tightly packed attributes.
	 */
	protected int stride;
	protected int programHandle;
	protected int texUniformHandle;
	protected float[] modelMatrix = new float[16];
	protected float[] mMVPMatrix = new float[16];
	protected boolean isSmallScreen;
	
	public int getZIndex() {
		return zIndex;
	}
	public BaseObject(Context c){
		this.isSmallScreen = SystemHelper.isSmallScreen(c);	
	}
	public abstract void initialize(Context c, int program) throws IOException;

	public abstract void draw(float[] viewMatrix, float[] projectionMatrix);

}
