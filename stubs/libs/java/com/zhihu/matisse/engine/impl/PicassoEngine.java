/* Stand-in for Zhihu's Matisse picker (not served): the Picasso thumbnail loader, unused here. */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
