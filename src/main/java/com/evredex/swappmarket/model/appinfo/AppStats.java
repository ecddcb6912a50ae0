/*
 * Base app info plus three int counters, downloads, rating and votes, each defaulting to 0 and
 * readable both as a public field and through its getter and setter.
 */
package com.evredex.swappmarket.model.appinfo;

import com.evredex.swappmarket.base.AppBaseInfo;

public class AppStats extends AppBaseInfo {

    public int downloads;
    public int rating;
    public int votes;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

}
