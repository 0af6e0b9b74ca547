/*
 * Shows one news item handed in as a Parcelable argument: newInstance packs it, onCreateView binds
 * the views and unpacks it, and onActivityCreated fills in title, description, date and image, so
 * the news field must be read before that later callback runs. The host activity is cast to
 * MainActivity for the up button, the title and the top-bar image, so any other host fails with a
 * ClassCastException. The read-more row opens the item's link with an ACTION_VIEW intent, and the
 * share menu item sends a text that ends in that link.
 */
package com.galtetro.lite.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.galtetro.lite.R;
import com.galtetro.lite.model.News;
import com.galtetro.lite.util.Utils;
import com.squareup.picasso.Picasso;

public class DetailNewsFragment extends Fragment implements View.OnClickListener {

    private static final String PARCELABLE_NEWS = "News";

    private ImageView image;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private TextView textViewPubDate;
    private RelativeLayout readInWebButton;
    private LinearLayout mBannerLayout;

    private News newReceived;

    private PublisherAdView mAdView;


    /**
     * Keeping the news in the arguments bundle rather than in a field lets the framework hand it
     * back when it recreates the fragment.
     */
    public static DetailNewsFragment newInstance(News news) {
        Bundle args = new Bundle();
        args.putParcelable(PARCELABLE_NEWS, news);
        DetailNewsFragment fragment = new DetailNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        image = (ImageView) view.findViewById(R.id.image_detail);

        textViewTitle = (TextView) view.findViewById(R.id.textview_title);
        textViewDescription = (TextView) view.findViewById(R.id.textview_description);

        readInWebButton = (RelativeLayout) view.findViewById(R.id.more);

        textViewPubDate = (TextView) view.findViewById(R.id.textview_date);

        mBannerLayout = (LinearLayout) view.findViewById(R.id.banner_layout);

        readInWebButton.setOnClickListener(this);

        Bundle args = getArguments();
        // Read here because onActivityCreated runs after this method and dereferences the field
        // without a check.
        newReceived = args.getParcelable(PARCELABLE_NEWS);

        ((MainActivity) getActivity()).setDisplayUsUpEnable();
        ((MainActivity) getActivity()).setActionBarTitle(getTitle(getActivity()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureAds(mBannerLayout);

        textViewTitle.setText(newReceived.getTitle());

        // A NullPointerException raised while splitting or parsing the description shows the
        // not-available string instead of leaving the view empty.
        try {
            @SuppressWarnings("deprecation")
            Spanned sp = Html.fromHtml(Utils.getSplittedDescription(newReceived.getDescription()));
            textViewDescription.setText(sp);

        } catch (NullPointerException e) {
            textViewDescription.setText(getString(R.string.not_available_new_text));
        }

        textViewPubDate.setText(newReceived.getPubDate());

        // With an image, Picasso shows the logo placeholder while loading and scales the picture
        // to the view's bounds with a center crop; without one the view is set GONE so it takes no
        // space in the layout.
        if(newReceived.getImage() != null) {
            Picasso.with(getActivity()).load(newReceived.getImage()).placeholder(R.drawable.ic_actionbar_logo).fit().centerCrop().into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // Needed so that onCreateOptionsMenu is called and the share item is added.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).showTopBarImage(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:

                // Hands the link to whatever app handles ACTION_VIEW for that URI, normally a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newReceived.getLink()));
                startActivity(browserIntent);
                break;
        }
    }

    public static String getTitle(Context context) {
        return context.getResources().getString(R.string.details_news_name_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_new, menu);
    }

    protected void configureAds(LinearLayout layout) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.share_button:

                // Sends the share_new_text string immediately followed by the item's link through
                // the share helper in Utils.
                Utils.shareAudio(getActivity(), getActivity().getString(R.string.share_new_text) + newReceived.getLink());

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
