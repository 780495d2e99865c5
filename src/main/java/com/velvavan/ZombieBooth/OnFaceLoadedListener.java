package com.velvavan.ZombieBooth;

// Listener slot of the renderer for a loaded face.
public interface OnFaceLoadedListener {
}
