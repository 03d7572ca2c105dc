/*
 * Shows the text quotes from the Intent in a pager, with one inflated page per quote, starting at
 * extra "pos". Share and copy read viewPager.getCurrentItem rather than a stored index, so they
 * always act on the page shown without needing a page listener.
 */
package com.oblebex.statusandpictures;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblebex.model.Quote;
import com.oblebex.utils.ApiHelper;

import java.util.ArrayList;

/**
 * Pager over text quotes (extras "pos" and "arr"), with share and copy for the page currently
 * shown.
 */
public class QuoteDetailsText extends AppCompatActivity {
    ArrayList<Quote> quotes;
    ViewPager viewPager;
    ImageView shareButton, copyButton;

    ApiHelper helper;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar_quote_details_text);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new ApiHelper(this);
        helper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());
        // Unchecked cast: "arr" must hold an ArrayList of Quote, and each Quote's textQuote fills
        // one page.
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        viewPager = (ViewPager) findViewById(R.id.vp_quote_details_text);
        shareButton = (ImageView) findViewById(R.id.iv_details_text_share);
        copyButton = (ImageView) findViewById(R.id.iv_details_text_copy);
        viewPager.setAdapter(new TextPagerAdapter());
        // Set after the adapter, because the pager can only move to a page its adapter reports; a
        // missing extra starts at page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND shown through a chooser, so the user picks the target
                // app each time.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, quotes.get(viewPager.getCurrentItem()).textQuote);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever is on the clipboard; "quote" is only the clip's label, not its
                // content.
                clipboard.setPrimaryClip(ClipData.newPlainText("quote", quotes.get(viewPager.getCurrentItem()).textQuote));
                helper.showToast(getString(R.string.quote_copy_success));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One page per quote text.
     */
    final class TextPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, so the page view itself is
            // returned and matches in isViewFromObject.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_viewpager_text, container, false);
            ((TextView) view.findViewById(R.id.tv_vp_text)).setText(quotes.get(position).textQuote);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is enough, because instantiateItem inflates a new one when the
            // page returns.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
