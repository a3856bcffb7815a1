/*
 * Subclasses FileProvider without adding members, so all of its behaviour is inherited.
 */
package com.zenrira.collectinfo.provider;

import android.support.v4.content.FileProvider;

public class CommonFileProvider extends FileProvider {
}
