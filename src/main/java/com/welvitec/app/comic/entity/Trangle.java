/*
 * Plain holder for one story's like, star and read flags, filled by ComicDao.queryAllState.
 */
package com.welvitec.app.comic.entity;

/**
 * 一个故事的三种状态：点赞、收藏、已读
 */
public class Trangle {
    public boolean like;
    public boolean star;
    public boolean read;
}
