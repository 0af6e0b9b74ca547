/*
 * Helpers and interfaces for a list whose scrolling drives a header outside it: a fake header view
 * reserves space at the top of the list, and getScrollY estimates how far the list has scrolled.
 */
package com.galtetro.lite.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Podcast;

public class ParallaxHeader {

    public interface HeaderContainer{
        void setParallaxHeader(ImageView view);
        void showAudios(Podcast podcast);
        void translationHeader(final int translation, final int headerHeight);
    }

    public interface ScrollableParallaxHeader{
        void adjustScroll(final int scrollHeight);
    }

    public static View loadFakeHeader(Context context, ListView listView){
        View fakeHeader = LayoutInflater.from(context).inflate(R.layout.fake_header, listView, false);
        listView.addHeaderView(fakeHeader);
        return fakeHeader;
    }

    /**
     * Assumes every row is as tall as the first visible child. For example, with first visible
     * position 3, rows 100 high and top -20, the result is 20 + 300 + the fake header's height. An
     * empty list reports 0.
     */
    public static int getScrollY(ListView listView, View fakeHeader) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = fakeHeader.getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }
}
