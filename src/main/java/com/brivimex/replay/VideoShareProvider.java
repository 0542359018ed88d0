/*
 * FileProvider subclass that serves the saved videos as content URIs.
 */
package com.brivimex.replay;

import androidx.core.content.FileProvider;

public class VideoShareProvider extends FileProvider {
}
