// Stand-in for material-dialogs (0.7/0.8), written for this app's calls: a plain Dialog built in
// code with a title, content, item rows and two buttons. Each row and button carries its text as
// its content description. An item click or a button click calls the callback, then dismisses.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    private final float dp;

    protected MaterialDialog(final Builder b) {
        super(b.context);
        // Builds the dialog in code from plain TextViews and LinearLayouts, where the library
        // inflates its own layouts and theme.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dp = b.context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(px(24), px(20), px(24), px(8));
        if (b.title != null) {
            TextView title = text(b.title, 20, b.titleColor);
            if (b.iconRes != 0) {
                Drawable icon = b.context.getResources().getDrawable(b.iconRes);
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                if (b.limitIcon && Math.max(w, h) > px(48)) {
                    float s = px(48) / (float) Math.max(w, h);
                    w = Math.round(w * s);
                    h = Math.round(h * s);
                }
                icon.setBounds(0, 0, Math.max(w, 0), Math.max(h, 0));
                title.setCompoundDrawables(icon, null, null, null);
                title.setCompoundDrawablePadding(px(16));
            }
            root.addView(title);
        }
        if (b.content != null) {
            root.addView(text(b.content, 16, b.contentColor));
        }
        if (b.items != null) {
            // Items become plain rows added straight to the root, with no scrolling list as in the
            // library, so a long list is not scrollable here.
            for (int i = 0; i < b.items.length; i++) {
                final int which = i;
                final TextView item = text(b.items[i], 16, b.contentColor);
                item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (b.listCallback != null) {
                            b.listCallback.onSelection(MaterialDialog.this, v, which, item.getText());
                        }
                        dismiss();
                    }
                });
                root.addView(item);
            }
        }
        if (b.positiveText != null || b.negativeText != null) {
            LinearLayout row = new LinearLayout(b.context);
            row.setGravity(Gravity.END);
            if (b.negativeText != null) {
                row.addView(button(b.negativeText, b.negativeColor, b.callback, false));
            }
            if (b.positiveText != null) {
                row.addView(button(b.positiveText, b.positiveColor, b.callback, true));
            }
            root.addView(row);
        }
        setContentView(root);
    }

    private int px(int dips) {
        return Math.round(dips * dp);
    }

    private TextView text(CharSequence s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setContentDescription(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setPadding(0, px(12), 0, px(12));
        return tv;
    }

    private TextView button(CharSequence s, int color, final ButtonCallback callback,
                            final boolean positive) {
        TextView bt = text(s, 15, color);
        bt.setPadding(px(16), px(12), px(16), px(12));
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only onPositive or onNegative is called here. The library also calls onAny for
                // every button and has a neutral button, and it dismisses only while autoDismiss
                // is on (its default), whereas this stub always dismisses.
                if (callback != null && positive) {
                    callback.onPositive(MaterialDialog.this);
                } else if (callback != null) {
                    callback.onNegative(MaterialDialog.this);
                }
                dismiss();
            }
        });
        return bt;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private CharSequence[] items;
        private int titleColor = 0xDE000000, contentColor = 0x8A000000;
        private int positiveColor = 0xFF009688, negativeColor = 0xFF009688;
        private int iconRes;
        private boolean limitIcon;
        private ListCallback listCallback;
        private ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder limitIconToDefaultSize() {
            limitIcon = true;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
