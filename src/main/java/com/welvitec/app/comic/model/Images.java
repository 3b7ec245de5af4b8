/*
 * Response body holding a list of Photos under imgs, returned by the ids endpoint.
 */
package com.welvitec.app.comic.model;

import java.util.List;

public class Images {
    public List<Photos> imgs;
}
