package com.melsadex.join.homed.entity;

/** A subject (a curated collection of programs). background is an RGB hex colour. */
public class SubjectInfo extends BaseResponse {
    public String name;
    public String desc;
    public String background;
    public int contenttype;
    public int is_favorite;
    public PosterList poster_list;
}
