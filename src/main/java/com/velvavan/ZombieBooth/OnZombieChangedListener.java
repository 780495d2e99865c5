/*
 * Takes no arguments; the listener learns only that the change happened.
 */
package com.velvavan.ZombieBooth;

// Told once when the renderer has changed the zombie.
public interface OnZombieChangedListener {
	void onZombieChanged();
}
