/*
 * Wraps the renderer in a GLSurfaceView. setParentActivity must be called before the renderer
 * needs the activity, its resources or its callbacks. The other setters only hand values and flags
 * to the renderer, which acts on them in its own frame loop. onTouchEvent writes normalised touch
 * state for the renderer to read.
 */
package com.velvavan.ZombieBooth;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The GL view of the face: it runs the renderer, hands it the screen's settings and feeds it the
 * touches.
 */
public class DemoGLSurfaceView extends GLSurfaceView {
	static {
		// Loads the native library once, when the class is first used and before any renderer
		// exists.
		System.loadLibrary("DemoRenderer");
	}

	DemoRenderer mRenderer;
	private AppMain parent = null;

	public DemoGLSurfaceView(Context context) {
		super(context);
		mRenderer = new DemoRenderer();
		// setRenderer starts the GL thread, and it may be called only once per view.
		setRenderer(mRenderer);
	}

	public void setParentActivity(AppMain a) {
		parent = a;
		// The renderer gets the activity for its callbacks, plus the resources and a context.
		mRenderer.parent = a;
		mRenderer.rsc = a.getResources();
		mRenderer.ctxt = a;
	}

	public void setWorkDir(String wrkdir, String innerdir) {
		mRenderer.setWorkDir(wrkdir, innerdir);
	}

	public void setPathMode(int mode) {
		mRenderer.pathMode = mode;
	}

	// The renderer initialises itself on its next frame, on the GL thread.
	public void init(int mode) {
		mRenderer.setInitRequest(mode);
	}

	public void setDraw(boolean b) {
		mRenderer.setDraw(b);
	}

	public void setFacePartsIndex(String wrkdir, int skinindex, int mouthindex, int eyesindex, int scarindex, int spindex, int eyesavedindex) {
		mRenderer.setFacePartsIndex(wrkdir, skinindex, mouthindex, eyesindex, scarindex, spindex, eyesavedindex);
	}

	public void setReloadFaceParts() {
		mRenderer.setReloadFaceParts();
	}

	public void setNeedsThumb() {
		mRenderer.ThumbNeedsToBeMade = true;
	}

	public void setThumbPath(String path) {
		mRenderer.ThumbPathToMade = path;
	}

	public void setBgPath(String path) {
		mRenderer.setBgPath(path);
	}

	public void removeHairAndHige() {
		mRenderer.removeHairAndHige();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch positions are fractions of the view size: a touch at (240, 400) on a 480x800 view
		// gives 0.5 and 0.5.
		mRenderer.TouchX = event.getX() / getWidth();
		mRenderer.TouchY = event.getY() / getHeight();
		// The time is in seconds since the renderer's BaseTime, computed from milliseconds divided
		// by 1000.
		float time = (System.currentTimeMillis() - mRenderer.BaseTime) / 1000.0f;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch resets the move state and stamps its start. A touch while the bars are
			// hidden also shows them.
			mRenderer.TouchMove = false;
			mRenderer.TouchMoveStartTime = time;
			mRenderer.TouchMovePrevTime = time;
			mRenderer.TouchOn = true;
			if (parent != null && parent.dispAct != null && !parent.dispAct.displayingBars) {
				parent.dispAct.touchToShowBars();
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			mRenderer.TouchMove = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture ends the same way as a release.
			mRenderer.TouchMove = false;
			mRenderer.TouchOff = true;
		}
		// Every event is consumed, so the view keeps receiving the moves and the release.
		return true;
	}
}
