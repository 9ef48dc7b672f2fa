/*
 * Serializable so it can travel as an Intent extra; it carries only the photo's file path.
 */
package com.photo.model;

import java.io.Serializable;

/**
 * A photo on the device, as the photo picker returns it.
 */
public class PhotoItem implements Serializable {
    public String filePath;
}
