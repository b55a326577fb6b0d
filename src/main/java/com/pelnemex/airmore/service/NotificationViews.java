package com.pelnemex.airmore.service;

import android.app.Notification;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

/**
 * Class that lets you interact with the views of a {@link Notification}.
 */
public class NotificationViews {

    /**
     * Inflate the notification's view hierarchy. You can use the return value
     * to traverse it (e.g. find specific views and read data from them).
     */
    public static ViewGroup inflate(Context context, Notification notif) {
        // When contentView is null, getLayoutId throws below; the exception is caught and null is
        // returned.
        RemoteViews views = notif.contentView;
        ViewGroup root = null;
        try {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout params are not applied.
            root = (ViewGroup) inflater.inflate(views.getLayoutId(), null);
            // reapply fills the inflated views with the notification's actual text and images.
            views.reapply(context, root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Traverse all the items in the view hierarchy and collect the non-empty text of every TextView.
     */
    public static void collectText(ViewGroup group, List<String> textList) {
        // A null group adds nothing, so inflate's null result can be passed in directly.
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); ++i) {
                View view = group.getChildAt(i);
                if (view instanceof TextView) {
                    // Texts are appended depth-first in child order; empty strings are skipped.
                    String str = ((TextView) view).getText().toString();
                    if (str.length() > 0) {
                        textList.add(str);
                    }
                } else if (view instanceof ViewGroup) {
                    collectText((ViewGroup) view, textList);
                }
            }
        }
    }
}
