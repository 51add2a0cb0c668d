// Stand-in for com.google.android.material.snackbar.Snackbar (Material Components, not served by Maven
// Central): a bar with the message and an optional action button, added at the bottom of the screen's
// content frame (the nearest android.R.id.content above the given view) when shown. The action button runs
// its listener and removes the bar; the bar stays until then (the app shows only LENGTH_INDEFINITE bars,
// so there is no timed dismissal).
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final TextView message;
    private final Button action;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(parent.getContext());
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        View content = view;
        while (content != null && content.getId() != android.R.id.content) {
            content = content.getParent() instanceof View ? (View) content.getParent() : null;
        }
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content
                : view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        if (parent == null) throw new IllegalArgumentException("No suitable parent found from the given view.");
        return new Snackbar(parent, text);
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        action.setText(resId);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            parent.removeView(bar);
        });
        return this;
    }

    public Snackbar setTextColor(int color) {
        message.setTextColor(color);
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public Snackbar setBackgroundTint(int color) {
        bar.setBackgroundColor(color);
        return this;
    }

    public void show() {
        if (bar.getParent() != null) return;
        ViewGroup.LayoutParams lp = parent instanceof FrameLayout
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(bar, lp);
    }
}
