/*
 * Reply holding a bookmark list behind a getter and setter, alongside the inherited error fields.
 */
package com.meltera.enterprisetwo.net.response;

import java.util.ArrayList;

public class BookMarketsRespponse extends BaseResponse {

    private ArrayList<BookMarketsList> bookmarkList;

    public ArrayList<BookMarketsList> getBookmarkList() {
        return bookmarkList;
    }

    public void setBookmarkList(ArrayList<BookMarketsList> bookmarkList) {
        this.bookmarkList = bookmarkList;
    }
}
