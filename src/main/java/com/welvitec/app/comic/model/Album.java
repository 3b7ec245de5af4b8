/*
 * Response body holding a list of Photos, returned by the album endpoint.
 */
package com.welvitec.app.comic.model;

import java.util.List;

public class Album {
    public List<Photos> photos;
}
