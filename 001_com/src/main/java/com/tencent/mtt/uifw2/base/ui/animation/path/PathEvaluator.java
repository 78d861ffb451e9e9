package com.tencent.mtt.uifw2.base.ui.animation.path;

import android.animation.TypeEvaluator;

/** The point at a fraction of one path step: straight for a move, Bezier for a curve. */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
	@Override
	public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
		if (end.operation == PathPoint.CURVE) {
			float u = 1 - t;
			float a = u * u * u;
			float b = 3 * u * u * t;
			float c = 3 * u * t * t;
			float d = t * t * t;
			return new PathPoint(a * start.x + b * end.control0X + c * end.control1X + d * end.x,
					a * start.y + b * end.control0Y + c * end.control1Y + d * end.y);
		}
		return new PathPoint(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y));
	}
}
