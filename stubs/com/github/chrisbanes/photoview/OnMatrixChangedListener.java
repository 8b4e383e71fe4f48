// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: the matrix listener.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    /** rect: the drawable's displayed bounds, in view coordinates. */
    void onMatrixChanged(RectF rect);
}
