/*
 * One downloadable attachment: display name, description, file size and download link. The file
 * size is a string, so any unit or number format comes as stored.
 */
package com.jaldeza.woocommercegenericapp.models.product;

import java.io.Serializable;

public class Product_attachments implements Serializable {
    private String display_name;
    private String description;
    private String file_size;
    private String download_link;

    public String getDisplay_name() {
        return display_name;
    }

    public String getDescription() {
        return description;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getDownload_link() {
        return download_link;
    }
}
