/*
 * Subclass of the support-library FileProvider that adds no behavior.
 */
package com.a602.game602sdk.provider;

import android.support.v4.content.FileProvider;

public class S602FilesProvider extends FileProvider {
}
