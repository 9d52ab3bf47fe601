/*
 * Shows a full-width popup with a share and a cancel action. The share action builds a plain-text
 * ACTION_SEND intent from the title, text and link kept at construction, then opens the system
 * chooser. Either action closes the popup.
 */
package com.belmera.afterdrivingdriver.umeng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belmera.afterdrivingdriver.R;

/**
 * Share panel: "分享给好友" hands the title, text and link to the system share sheet.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    /**
     * Read only when the share intent is built.
     */
    private String content, title, url;

    public CustomShareBoard(Activity activity, int type, String userId, String content, String title,
                            String url, String imageUrl) {
        super(activity);
        this.activity = activity;
        this.content = content;
        this.title = title;
        this.url = url;
        // Inflated with no parent, so the layout root's own size params are dropped; setWidth and
        // setHeight below give the size.
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_share_board, null);
        view.findViewById(R.id.share_board_tv_share).setOnClickListener(this);
        view.findViewById(R.id.share_board_tv_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key events such as Back, which dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // lets a touch outside dismiss it
        setAnimationStyle(R.style.popup_animation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_board_tv_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // String concatenation turns a null content or url into the text "null".
            intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
            activity.startActivity(Intent.createChooser(intent, "分享给好友"));
        }
        // Runs for both buttons: cancel only closes the popup, and share closes it after the
        // chooser starts.
        dismiss();
    }
}
