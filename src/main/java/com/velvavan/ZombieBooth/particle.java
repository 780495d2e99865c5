/*
 * Simulates one blood drop on the CPU and prepares its geometry for GL drawing. init sets the
 * position, speed and size; updateShape steps the drop and writes its shape into the ParamSave
 * arrays; updateShape0 copies those arrays into the direct buffers used for drawing. A replayed
 * particle skips the physics and only calls updateShape0 once its ParamSave arrays have been
 * filled.
 */
package com.velvavan.ZombieBooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A blood drop drawn as a 10-vertex triangle fan. Mode 0 is a spray particle that flies out and
 * fades; mode 1 is a drop of blood that falls. The shape of each frame is kept in ParamSave* so
 * a recorded frame can be drawn again.
 */
public class particle {
	/**
	 * Lifetimes in frames: a spray particle lasts 24 updates and a falling drop 48.
	 */
	private static final int VTXNUM = 10;
	private static final int LIFE0 = 24;
	private static final int LIFE1 = 48;

	public int BloodMode;
	public int TextureIndex;
	public int TextureID;
	public FloatBuffer vertices_buffer;
	public FloatBuffer texture_buffer;
	public ByteBuffer colors_buffer;
	// [0] texture id
	public int[] ParamSaveInt = new int[1];
	// per vertex: x,y at 0..19, u,v at 20..39, r,g,b,a (0..255) at 40..79
	public float[] ParamSaveFloat = new float[VTXNUM * 8];

	private float posX, posY, velX, velY, size;
	private int age, life;

	public particle() {
		// Direct buffers in native byte order, as GL reads them: two floats per vertex for
		// position and for texture coordinates, and four colour bytes per vertex.
		vertices_buffer = ByteBuffer.allocateDirect(VTXNUM * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texture_buffer = ByteBuffer.allocateDirect(VTXNUM * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		colors_buffer = ByteBuffer.allocateDirect(VTXNUM * 4).order(ByteOrder.nativeOrder());
	}

	// The replay sprite: its shape comes from ParamSave* through updateShape0.
	public void init_0() {
		BloodMode = 0;
		TextureIndex = 0;
		TextureID = 0;
	}

	public void init(float x, float y, float z, float rad, float angle, int[] texids, int mode, float fscale) {
		BloodMode = mode;
		// A random texture is picked from texids; an empty array throws here.
		TextureIndex = (int)(Math.random() * texids.length);
		TextureID = texids[TextureIndex];
		posX = x;
		posY = y;
		// Speed grows with rad and scales with fscale relative to 0.141. For example, rad 1 with
		// fscale 0.141 gives 0.06 per frame along angle, in radians.
		float speed = (0.01f + 0.05f * rad) * fscale / 0.141f;
		velX = speed * (float)Math.cos(angle);
		velY = speed * (float)Math.sin(angle);
		// A falling drop has twice the radius of a spray particle.
		size = (mode == 0 ? 0.03f : 0.06f) * fscale / 0.141f;
		age = 0;
		life = (mode == 0) ? LIFE0 : LIFE1;
		// The starting shape is saved, but it reaches the buffers only when updateShape0 runs.
		saveShape();
	}

	/**
	 * Moves the drop one frame (ax, ay tilt it) and rebuilds its shape. Returns 0 while it lives,
	 * 1 once it is done.
	 */
	public int updateShape(int bloodmode, int texindex, float ax, float ay) {
		// Once past its life the drop stays put and reports done. A spray particle answers 0 for
		// 24 calls and 1 from then on.
		if (age >= life) return 1;
		age++;
		// Velocity loses 5% per frame and the ax, ay tilt nudges it. In mode 1 it also drops by
		// 0.002 per frame; the mode is taken from the argument, not from BloodMode.
		velX = velX * 0.95f + 0.001f * ax;
		velY = velY * 0.95f + 0.001f * ay;
		if (bloodmode == 1) velY -= 0.002f;
		posX += velX;
		posY += velY;
		saveShape();
		updateShape0();
		return 0;
	}

	// Fills the buffers from ParamSave*.
	public void updateShape0() {
		// Values are written from position 0, and the buffers are rewound afterwards so readers
		// start at the first vertex.
		TextureID = ParamSaveInt[0];
		vertices_buffer.position(0);
		texture_buffer.position(0);
		colors_buffer.position(0);
		for (int i = 0; i < VTXNUM; i++) {
			vertices_buffer.put(ParamSaveFloat[i * 2]).put(ParamSaveFloat[i * 2 + 1]);
			texture_buffer.put(ParamSaveFloat[20 + i * 2]).put(ParamSaveFloat[20 + i * 2 + 1]);
			// Colour floats from 0 to 255 are cast to bytes, so values above 127 become negative,
			// but their bits read back as unsigned 128 to 255.
			for (int k = 0; k < 4; k++) colors_buffer.put((byte)ParamSaveFloat[40 + i * 4 + k]);
		}
		vertices_buffer.position(0);
		texture_buffer.position(0);
		colors_buffer.position(0);
	}

	// The centre, then a closed ring of 9 points; the drop fades as it ages.
	private void saveShape() {
		// Alpha falls linearly with age: at age 12 of 24 it is 127.5, and it reaches 0 when age
		// reaches life.
		float alpha = 255.0f * (1.0f - (float)age / life);
		ParamSaveInt[0] = TextureID;
		for (int i = 0; i < VTXNUM; i++) {
			float cx = 0, cy = 0;
			if (i > 0) {
				// Ring points 1 to 9 step through (i-1)/8 of a full turn, so point 9 lands on
				// point 1 at 2π and closes the fan.
				double a = 2.0 * Math.PI * (i - 1) / (VTXNUM - 2);
				cx = (float)Math.cos(a);
				cy = (float)Math.sin(a);
			}
			ParamSaveFloat[i * 2] = posX + size * cx;
			ParamSaveFloat[i * 2 + 1] = posY + size * cy;
			// Texture coordinates map the unit circle into the 0 to 1 square, with the centre at
			// 0.5, 0.5.
			ParamSaveFloat[20 + i * 2] = 0.5f + 0.5f * cx;
			ParamSaveFloat[20 + i * 2 + 1] = 0.5f + 0.5f * cy;
			// The colour stays white; only alpha fades.
			ParamSaveFloat[40 + i * 4] = 255.0f;
			ParamSaveFloat[40 + i * 4 + 1] = 255.0f;
			ParamSaveFloat[40 + i * 4 + 2] = 255.0f;
			ParamSaveFloat[40 + i * 4 + 3] = alpha;
		}
	}
}
