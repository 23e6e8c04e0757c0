/*
 * Shows one news item: image, title, publish date, body and up to two action buttons. The item
 * travels in the fragment arguments, stored by newInstance and read back in onCreate before
 * onCreateView uses it. Each button is shown only when the item has the data it needs: a URL for
 * the link button, a product ID for the order button. Both buttons report the click through
 * LogRestClient without waiting for the reply, then start another activity.
 */
package no.welralor.fixit.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.product.ProductCampaignsActivity;
import no.welralor.fixit.model.vo.News;
import no.welralor.fixit.model.webservice.LogRestClient;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.widget.StoredImageView;

public class NewsFragment extends Fragment {
    News newsItem;

    /**
     * Putting the item in the arguments lets Android rebuild the fragment with the same item after
     * it is recreated.
     */
    public static NewsFragment newInstance(News newsItem) {
        Bundle args = new Bundle();
        args.putParcelable("news", newsItem);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the item stored under "news" by newInstance; onCreateView depends on it being
        // set.
        this.newsItem = getArguments().getParcelable("news");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_pager_item, container, false);

        StoredImageView imageView = (StoredImageView) view.findViewById(R.id.image);
        imageView.setResizeType(StoredImageView.ResizeType.DYNAMIC_HEIGHT);
        imageView.setImageOwner(this.newsItem);
        TextView textView = (TextView) view.findViewById(R.id.header);
        TextView subHeaderView = (TextView) view.findViewById(R.id.sub_header);
        TextView body = (TextView) view.findViewById(R.id.text);
        // Carriage-return characters in the body are displayed as invisible characters.
        body.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        textView.setText(this.newsItem.getTitle());

        subHeaderView.setText("Publisert: " + this.newsItem.getPublished());
        body.setText(this.newsItem.getBody());
        // A non-empty subtitle is placed above the body, separated by a blank line.
        if(this.newsItem.getSubtitle() != null && this.newsItem.getSubtitle().length() > 0) {
            body.setText(this.newsItem.getSubtitle() + "\n\n" +this.newsItem.getBody());
        }

        Button urlButton = (Button)view.findViewById(R.id.button);

        // The link button appears only for a non-empty URL; the label falls back to the default
        // text when urlTitle is null or empty.
        if (!TextUtils.isEmpty(this.newsItem.getUrl())) {

            String urlTitle = "Åpne nettlink";
            if (this.newsItem.getUrlTitle() != null && !this.newsItem.getUrlTitle().isEmpty()) {
                urlTitle = this.newsItem.getUrlTitle();
            }

            urlButton.setText(urlTitle);

            urlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checked again at click time before anything is logged or launched.
                    if (!TextUtils.isEmpty(newsItem.getUrl())) {

                        try {
                            final String newsId = newsItem.getNewsID();

                            // The click is logged before the browser is started and the reply is
                            // not awaited, so the log request is sent even if opening the URL then
                            // fails.
                            LogRestClient.logNewsUrlClick(newsId,new RestResponseHandler<RestResponseHandler.DefaultResponse>() {

                                public void onSuccess(RestResponseHandler.DefaultResponse defaultResponse) {
                                    Log.i("fixit", "Logged url click news item " + newsId);
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    super.onFailure(error);
                                    Log.i("fixit", "fail Logged url click news item " + newsId);
                                }
                            });

                            Uri webPage = Uri.parse(newsItem.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, webPage);

                            startActivity(intent);

                        } catch (Exception ex) {
                            DialogUtil.showError(NewsFragment.this.getActivity(),"Fant ingen apper som kunne åpne adressen: " + newsItem.getUrl());
                        }
                    }
            }
            });
            urlButton.setVisibility(View.VISIBLE);
        }
        else {
            urlButton.setVisibility(View.GONE);
        }

        Button orderButton = (Button)view.findViewById(R.id.order_button);

        // The order button appears only when the item names a product.
        if (!TextUtils.isEmpty(this.newsItem.getProductID())) {

            orderButton.setText("Bestill nå");

            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String newsId = newsItem.getNewsID();

                    LogRestClient.logNewsProductClick(newsId,new RestResponseHandler<RestResponseHandler.DefaultResponse>() {

                        public void onSuccess(RestResponseHandler.DefaultResponse defaultResponse) {
                            Log.i("fixit", "Logged product click news item " + newsId);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            Log.i("fixit", "fail Logged product click news item " + newsId);
                        }
                    });

                    Intent intent = new Intent();
                    // Opens product campaigns for this item's product, with the EXTRA_NEW flag set
                    // to true.
                    intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true);
                    intent.setClass(NewsFragment.this.getActivity(), ProductCampaignsActivity.class);

                    intent.putExtra("no.welralor.fixit.activity.product.ProductCampaignsActivity.EXTRA_PRODUCT_ID", newsItem.getProductID());

                    startActivity(intent);
                }
            });

            orderButton.setVisibility(View.VISIBLE);
        }
        else {
            orderButton.setVisibility(View.GONE);
        }

        return view;
    }
}
