/*
 * Turns a view about the Y axis between two angles while moving it along the camera's Z axis,
 * pivoting on a given centre point. initialize creates the Camera that applyTransformation reads
 * on every frame, so the framework must initialize the animation before it runs.
 */
package com.evredex.swappmarket.ui.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
  private final float fromDegrees;
  private final float toDegrees;
  private final float centerX;
  private final float centerY;
  private final float depth;
  private final boolean reverse;
  private Camera camera;

  public Rotate3dAnimation(float fromDegress, float toDegrees, float centerX,
      float centerY, float depth, boolean reverse) {
    this.fromDegrees = fromDegress;
    this.toDegrees = toDegrees;
    this.centerX = centerX;
    this.centerY = centerY;
    this.depth = depth;
    this.reverse = reverse;
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    camera = new Camera();
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    final float fromDegrees = this.fromDegrees;
    // Linear in the interpolated time; for example, 0 to 90 degrees at time 0.5 gives 45.
    float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

    final float centerX = this.centerX;
    final float centerY = this.centerY;
    final Camera camera = this.camera;

    final Matrix matrix = t.getMatrix();

    // save and restore keep each frame's translate and rotate from adding onto the previous
    // frame's camera state.
    camera.save();
    // With reverse set, the depth grows from 0 to depth over the run; otherwise it shrinks from
    // depth to 0.
    if (reverse) {
      camera.translate(0, 0, depth * interpolatedTime);
    } else {
      camera.translate(0, 0, depth * (1.0f - interpolatedTime));
    }
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();

    // Shifting the centre to the origin before the camera matrix and back afterwards makes the
    // rotation pivot on (centerX, centerY) rather than on the view's top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }
}
