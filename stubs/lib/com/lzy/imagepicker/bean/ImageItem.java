// Stand-in for the lzy ImagePicker library: one picked or shown image, passed between screens as a Serializable extra.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** A local file path or an http URL. */
    public String path;
    /** The server's file id of an image that came from the server; null for a local pick. */
    public String pid;
}
