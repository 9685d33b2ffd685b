/*
 * Stand-in for Zhihu's Matisse picker (not served): the thumbnail loader the picker is given. The
 * system picker draws its own thumbnails, so nothing is called on it.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
