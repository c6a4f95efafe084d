/*
 * Supplies the rows of a package list view: the package name as title, its real amount and
 * currency as subtitle, an offer line and an icon, each styled from the shared theme. The offer
 * line reads the status and the discount or savings strings that Gateway.fromJson computed, and
 * formats them with string resources. Reused rows are refilled on every call, which clears the
 * offer text and cancels the icon request left from the package the row showed before.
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
 * Config adapter for the list view showing available packages
 */
public class PackageAdapter extends ArrayAdapter<Package> {

    private ArrayList<Package> packages;
    private final Context context;

    public PackageAdapter(Context context, ArrayList<Package> packages) {
        // The layout argument is -1 because getView is overridden and inflates its own row layout
        // by name.
        super(context, -1, packages);

        this.context = context;
        // This is the same list the ArrayAdapter holds, so position indexes the packages the
        // adapter reports.
        this.packages = packages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            rowView = mInflater.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(),
                    "fp__payment_thirdparty_package_list_layout"), parent, false);
        } else {
            rowView = convertView;
        }

        TextView title = rowView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),
                "fp__payment_thirdparty_package_title"));
        TextView subtitle = rowView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),
                "fp__payment_thirdparty_package_subtitle"));
        TextView special = rowView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),
                "fp__payment_thirdparty_package_special"));
        NetworkImageView iconView = rowView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),
                "fp__payment_thirdparty_package_icon"));

        title.setText(packages.get(position).getName());

        title.setTextColor(ThemeResources.getInstance().getTitleColor());
        title.setTypeface(ThemeResources.getInstance().getTitleTypeface());
        title.setTextSize(ThemeResources.getInstance().getTitleTextSize());

        // Example: a real amount of "4.99" with currency "USD" shows as "4.99 USD".
        subtitle.setText(packages.get(position).getRealAmount() + " " + packages.get(position).getCurrency());

        subtitle.setTextColor(ThemeResources.getInstance().getSubtitleColor());
        subtitle.setTypeface(ThemeResources.getInstance().getSubtitleTypeface());
        subtitle.setTextSize(ThemeResources.getInstance().getSubtitleTextSize());

        // Set special offer info
        if (packages.get(position).getDiscountStatus() != Package.DiscountStatus.DISABLED) {
            if (packages.get(position).getDiscountStatus() == Package.DiscountStatus.SHOW_DISCOUNT) {
                // The off resource is used as a format string with one argument, the rounded
                // discount text such as "17".
                special.setText(String.format(ResourceUtils.getString(ContextUtils.getCurrentActivity(),
                        "fp__payment_thirdparty_off"), packages.get(position).getDiscount()));
            }
            else if (packages.get(position).getDiscountStatus() == Package.DiscountStatus.SHOW_SAVINGS) {
                // The save resource is used as a format string with two arguments: the savings
                // text such as "1", then the currency.
                special.setText(String.format(ResourceUtils.getString(ContextUtils.getCurrentActivity(),
                        "fp__payment_thirdparty_save"), packages.get(position).getSavings(), packages.get(position).getCurrency()));
            }
        }
        else {
            // Clears offer text left from a package this reused row showed before.
            special.setText("");
        }

        special.setTextColor(ThemeResources.getInstance().getSpecialColor());
        special.setTypeface(ThemeResources.getInstance().getSpecialTypeface());
        special.setTextSize(ThemeResources.getInstance().getSpecialTextSize());

        // Setting up image view with Volley
        iconView.setDefaultImageResId(ThemeResources.getInstance().getPlaceholderPackagesId());

        // A non-empty icon URL is bound to the view here, and it is bound again below once the
        // earlier request has been cancelled.
        if (!packages.get(position).getImageUrl().equals("")) {
            iconView.setImageUrl(packages.get(position).getImageUrl(), ImageLoaderHolder.getImageLoader());
        }
        String imageUrl  = packages.get(position).getImageUrl();

        // A recycled row's load for its previous package is cancelled, so it cannot set that icon.
        if (iconView.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) iconView.getTag()).cancelRequest();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
            // The container is stored in the tag so the next reuse of this row can cancel it. The
            // package placeholder serves for both the loading state and the error state.
            iconView.setTag(imageLoader.get(imageUrl, ImageLoader.getImageListener(iconView,
                    ThemeResources.getInstance().getPlaceholderPackagesId(),
                    ThemeResources.getInstance().getPlaceholderPackagesId())));
            iconView.setImageUrl(imageUrl, imageLoader);
        }
        else {
            // Clearing the URL detaches the view from any earlier image before the placeholder is
            // set explicitly.
            iconView.setImageUrl(null, null);
            iconView.setImageResource(ThemeResources.getInstance().getPlaceholderPackagesId());
        }


        return rowView;
    }
}
