/*
 * Supplies the rows of a gateway list view. Each row shows the gateway's name in the theme's title
 * style and its logo, fetched through the shared image loader or replaced by the theme placeholder
 * when the URL is null or empty. Rows handed back by the list are reused rather than inflated
 * again, so the name, style and icon are set on every call.
 */
package com.caltanix.sdk.payment.thirdparty.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.diandian.sdk.ddvolley.toolbox.ImageLoader;
import com.diandian.sdk.ddvolley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * Config adapter for the list view showing available gateways
 */
public class GatewayAdapter extends ArrayAdapter<Gateway> {
    private ArrayList<Gateway> gateways;
    private final Context context;

    public GatewayAdapter(Context context, ArrayList<Gateway> gatewayList) {
        // The layout argument is -1 because getView is overridden and inflates its own row layout
        // by name, so ArrayAdapter's own row creation is not used.
        super(context, -1, gatewayList);

        this.context = context;
        // This is the same list the ArrayAdapter holds, so position indexes the gateways the
        // adapter reports.
        this.gateways = gatewayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Resource ids are looked up by name against the current activity. The parent only
            // supplies layout parameters, and attaching the row is left to the list view.
            rowView = mInflater.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(),
                    "fp__payment_thirdparty_gateway_list_layout"), parent, false);
        }
        else {
            rowView = convertView;
        }

        TextView title = rowView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),
                "fp__payment_thirdparty_gateway_title"));
        NetworkImageView iconView = rowView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),
                "fp__payment_thirdparty_gateway_icon"));

        title.setText(gateways.get(position).getName());

        title.setTextColor(ThemeResources.getInstance().getTitleColor());
        title.setTypeface(ThemeResources.getInstance().getTitleTypeface());
        title.setTextSize(ThemeResources.getInstance().getTitleTextSize());

        // Setting up image view with Volley
        String imageUrl  = gateways.get(position).getLogo();

        // TextUtils.isEmpty treats null and "" alike. Both show the placeholder directly, so a
        // recycled row does not keep another gateway's logo; its load for that gateway is cancelled.
        if (iconView.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) iconView.getTag()).cancelRequest();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
            // The returned container is kept in the tag so the next reuse of this row can cancel
            // it.
            iconView.setTag(imageLoader.get(imageUrl, ImageLoader.getImageListener(iconView,
                    ThemeResources.getInstance().getCreditCardPlaceholderId(),
                    ThemeResources.getInstance().getCreditCardPlaceholderId())));
            iconView.setImageUrl(imageUrl, imageLoader);
        }
        else {
            iconView.setImageUrl(null, null);
            iconView.setImageResource(ThemeResources.getInstance().getCreditCardPlaceholderId());
        }


        return rowView;
    }

}
