/*
 * Comments-list host callbacks: a comment tap, and a reply carrying its parent's position, name,
 * title and text.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface CommentsAdapterInteface {
    void commentClicked(int position, boolean toAddComment);
    void addCommentSmallClicked (int fatherCommentPosition,String name, String title, String text);
    Context getContext();
}
