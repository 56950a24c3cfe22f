package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper's scene: a background, two layers, comets and UFOs, all on the plane z = -20 and
 * drawn farthest (lowest zIndex) first.
 */
public class OglRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix;\n"
			+ "attribute vec4 a_Position;\n"
			+ "attribute vec2 a_TexCoordinate;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "void main() {\n"
			+ "  v_TexCoordinate = a_TexCoordinate;\n"
			+ "  gl_Position = u_MVPMatrix * a_Position;\n"
			+ "}\n";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D u_Texture;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
			+ "}\n";
	/**
	 * Top-right, top-left, bottom-left, bottom-left, bottom-right, top-right; v grows downward.
	 */
	private static final float[] TEXTURE_COORDINATES = { 1, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 0 };

	/**
	 * Set by the engine; nothing reads it yet.
	 */
	public boolean isPreview;

	private final Context context;
	private final BackgroundObject background;
	private final List<CometObject> comets = new ArrayList<>();
	private final List<UFOObject> ufos = new ArrayList<>();
	/**
	 * Every object but the background, kept in zIndex order.
	 */
	private final List<BaseObject> objects = new ArrayList<>();
	private final float[] viewMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	private int program;

	public OglRenderer(Context c) {
		this.context = c;
		background = new BackgroundObject(c, 1);
		objects.add(new LayerObject(c, "starsTex", -12));
		objects.add(new LayerObject(c, "planetTex", -3));
		for (int i = 0; i < 3; i++) {
			comets.add(new CometObject(c));
		}
		for (int i = 0; i < 2; i++) {
			ufos.add(new UFOObject(c));
		}
		objects.addAll(comets);
		objects.addAll(ufos);
		sortObjects();
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		// Every object lies on z = -20; the order comes from zIndex, not from depth.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Additive, so that black in the alpha-less ETC1 art lets what lies behind show.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);

		int[] ids = new int[3];
		GLES20.glGenBuffers(3, ids, 0);
		BaseObject.buffers[0] = ids[0];
		BaseObject.buffers[1] = ids[1];
		CometObject.vertexBuffer = ids[2];
		UFOObject.vertexBuffer = ids[2];
		upload(ids[1], TEXTURE_COORDINATES);
		upload(ids[2], quad(1, 1));
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		// Orthographic, so the plane z = -20 shows x in [-ratio, ratio] and y in [-1, 1].
		Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 100);
		BaseObject.worldBorders[0] = -ratio;
		BaseObject.worldBorders[1] = 1;
		BaseObject.worldBorders[2] = ratio;
		BaseObject.worldBorders[3] = -1;
		BaseObject.isLandscape = width > height;
		upload(BaseObject.buffers[0], quad(ratio, 1));

		List<BaseObject> all = new ArrayList<>(objects);
		all.add(0, background);
		for (BaseObject object : all) {
			try {
				object.initialize(context, program);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		boolean sort = false;
		for (CometObject comet : comets) {
			comet.move();
			sort |= comet.getSort();
		}
		for (UFOObject ufo : ufos) {
			ufo.move();
			sort |= ufo.getSort();
		}
		if (sort) {
			// Cleared before sorting, so a layer change that lands meanwhile sorts again next frame.
			for (CometObject comet : comets) {
				comet.setSort(false);
			}
			for (UFOObject ufo : ufos) {
				ufo.setSort(false);
			}
			sortObjects();
		}
		background.draw(viewMatrix, projectionMatrix);
		for (BaseObject object : objects) {
			object.draw(viewMatrix, projectionMatrix);
		}
	}

	private void sortObjects() {
		Collections.sort(objects, new Comparator<BaseObject>() {
			@Override
			public int compare(BaseObject a, BaseObject b) {
				return Integer.compare(a.getZIndex(), b.getZIndex());
			}
		});
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Two triangles from (-x, -y) to (x, y), in the vertex order of TEXTURE_COORDINATES.
	 */
	private static float[] quad(float x, float y) {
		return new float[] { x, y, 0, -x, y, 0, -x, -y, 0, -x, -y, 0, x, -y, 0, x, y, 0 };
	}

	private static void upload(int buffer, float[] data) {
		FloatBuffer floats = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		floats.put(data).position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, floats, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
}
