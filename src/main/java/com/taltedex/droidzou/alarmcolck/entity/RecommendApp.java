/*
 * Data holder for one recommended app, with a natural ordering used for sorting.
 */
package com.taltedex.droidzou.alarmcolck.entity;

/** A recommended app: not-installed ones sort first, then by title. */
public class RecommendApp implements Comparable<RecommendApp> {

    public String imgUrl;
    public String title;
    public String apkUrl;
    public String packageName;
    public boolean installed;

    @Override
    public int compareTo(RecommendApp other) {
        if (installed != other.installed) {
            return installed ? 1 : -1;
        }
        // Null titles compare as empty strings, so they sort before any non-empty title.
        String a = title == null ? "" : title;
        String b = other.title == null ? "" : other.title;
        return a.compareTo(b);
    }
}
