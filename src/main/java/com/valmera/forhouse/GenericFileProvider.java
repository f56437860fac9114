/*
 * Exposes the androidx FileProvider under this package's own subclass, adding nothing.
 */
package com.valmera.forhouse;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
