// Stand-in for Matisse's ImageEngine (com.zhihu.matisse), which no registry serves: the system picker draws its own thumbnails, so it has no methods.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
