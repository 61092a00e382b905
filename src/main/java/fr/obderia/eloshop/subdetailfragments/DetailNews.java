/*
 * Shows a list of news items passed in through the fragment arguments and opens an item's
 * description as HTML content. createInstance stores the list and an optional news id.
 * onCreateView builds the view once, attaches NewsAdapter and, for a non-zero id, opens that
 * item's description straight away. Tapping a row opens the tapped item's description the same
 * way.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.News;
import fr.obderia.eloshop.views.NewsItem;

/**
 * Display a list of News
 */
public class DetailNews extends SubDetail implements AdapterView.OnItemClickListener{

    private NewsAdapter mNewsAdapter;
    /**
     * Kept across onCreateView calls so the list and adapter are built only once per fragment
     * instance.
     */
    private View mRootView;

    /**
     * A newsId of 0 means nothing is opened on creation, since onCreateView reads it with 0 as the
     * default.
     */
    public static DetailNews createInstance(News.NewsList news, int newsId) {
        DetailNews rtn = new DetailNews();

        Bundle bundle = new Bundle();
        bundle.putSerializable("news", news);
        bundle.putInt("newsId", newsId);
        rtn.setArguments(bundle);

        return rtn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.news_list, container, false);
            mNewsAdapter = new NewsAdapter(inflater.getContext(), (News.NewsList) getArguments().getSerializable("news"));
            ListView listView = (ListView) mRootView.findViewById(R.id.listView);
            listView.setAdapter(mNewsAdapter);
            listView.setOnItemClickListener(this);
            // For example, newsId 7 opens the item whose id_news is 7, and an id not in the list
            // is ignored.
            int newsId = getArguments().getInt("newsId", 0);
            if (newsId != 0) {
                News news = mNewsAdapter.getItemById(newsId);
                if (news != null) {
                    openFragment(DetailHTMLContent.createInstance(news.description));
                }
            }
        } else {
            // The reused root may still be attached to a previous container, and a View can have
            // only one parent, so it is detached first.
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        News news = mNewsAdapter.getItem(position);
        openFragment(DetailHTMLContent.createInstance(news.description));
    }

    /**
     * Serves NewsItem rows over the news list, with no headers or grouping.
     */
    public class NewsAdapter extends BaseAdapter {

        News.NewsList mNews;
        Context mContext;

        public NewsAdapter(Context context, News.NewsList news) {
            super();
            mContext = context;
            mNews = news;
            // A null list becomes empty so the adapter reports 0 rows.
            if (mNews == null) {
                mNews = new News.NewsList();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsItem item;
            // Recycled rows are cast to NewsItem, the only row type this adapter creates.
            if (convertView != null) {
                item = (NewsItem) convertView;
            } else {
                item= new NewsItem(mContext);
            }
            item.setNews(getItem(position));
            return item;
        }

        @Override
        public int getCount() {
            return mNews.size();
        }

        @Override
        public News getItem(int position) {
            return mNews.get(position);
        }

        /**
         * Linear scan that returns the first item with a matching id_news, or null when none
         * matches.
         */
        public News getItemById(int id_news) {
            for (News news:mNews) {
                if (news.id_news == id_news) {
                    return news;
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; it is not id_news.
            return position;
        }
    }
}
