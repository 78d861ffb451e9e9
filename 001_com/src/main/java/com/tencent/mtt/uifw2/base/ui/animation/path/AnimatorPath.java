package com.tencent.mtt.uifw2.base.ui.animation.path;

import java.util.ArrayList;
import java.util.List;

/** The steps of a path that an animation runs along with a PathEvaluator. */
public class AnimatorPath {
	private final ArrayList<PathPoint> points = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		points.add(new PathPoint(x, y));
	}

	/** A cubic Bezier curve from the last point through two control points to (x, y). */
	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		points.add(new PathPoint(c0X, c0Y, c1X, c1Y, x, y));
	}

	public List<PathPoint> getPoints() {
		return points;
	}
}
