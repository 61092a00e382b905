/*
 * Compound row that shows a news entry's image and title. init inflates the news_item layout into
 * this LinearLayout, centers its children vertically, looks up the remote image view and the text
 * view, and turns off image cropping. Every constructor runs init, so setNews can be called right
 * after construction to load news.image and show news.titre.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.News;

public class NewsItem extends LinearLayout {

    private DistantImageView mDistantImageView;
    private TextView mTextView;

    public NewsItem(Context context) {
        super(context);
        init();
    }

    public NewsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.news_item, this, true);

        setGravity(Gravity.CENTER_VERTICAL);

        mDistantImageView = (DistantImageView) findViewById(R.id.distantImageView);
        // The layout must supply a CustomTextView under this id, or the cast fails.
        mTextView = (CustomTextView) findViewById(R.id.textView);

        mDistantImageView.setCrop(false);
    }

    public void setNews(News news) {
        mDistantImageView.setImage(news.image);
        mTextView.setText(news.titre);
    }
}
