package com.velvavan.ZombieBooth;

// Listener slot of the renderer for a created image.
public interface OnImageCreatedListener {
}
