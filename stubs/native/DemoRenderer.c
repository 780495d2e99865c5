/* Stand-in for the face renderer's native library. */
