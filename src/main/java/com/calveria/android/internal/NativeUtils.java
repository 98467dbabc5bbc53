package com.calveria.android.internal;

/**
 * The SDK's native helpers. Nothing in this tree calls into them, so the class holds no members.
 */
public class NativeUtils {
}
