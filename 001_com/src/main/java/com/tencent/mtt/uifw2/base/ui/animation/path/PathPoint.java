package com.tencent.mtt.uifw2.base.ui.animation.path;

/**
 * A point of an AnimatorPath: where the path is after this step. A curve step also keeps its two
 * control points; the point it starts from is the step before.
 */
public class PathPoint {
	public static final int MOVE = 0;
	public static final int CURVE = 1;

	public float x;
	public float y;
	final int operation;
	float control0X;
	float control0Y;
	float control1X;
	float control1Y;

	public PathPoint(float x, float y) {
		this.x = x;
		this.y = y;
		this.operation = MOVE;
	}

	PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		this.x = x;
		this.y = y;
		this.control0X = c0X;
		this.control0Y = c0Y;
		this.control1X = c1X;
		this.control1Y = c1Y;
		this.operation = CURVE;
	}
}
