/*
 * Holds one category's id, name and image, which CategoryTask.parseCategory reads from the cid,
 * category_name and category_image keys.
 */
package com.oblebex.model;

import java.io.Serializable;

public final class Category implements Serializable {
    public String id;
    public String name;
    public String image;

    public Category(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }
}
