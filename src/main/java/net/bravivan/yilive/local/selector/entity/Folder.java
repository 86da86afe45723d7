package net.bravivan.yilive.local.selector.entity;

import java.util.List;

/**
 * A folder of pictures or videos on the device; cover is its first item.
 */
public class Folder {
    public String name;
    public String path;
    public Image cover;
    public List<Image> images;
}
