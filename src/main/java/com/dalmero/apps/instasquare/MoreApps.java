/*
 * Shows a fixed list of other apps in a grid, each cell holding a name and an icon fetched by URL.
 * A tap passes that entry's package name to ShareUtils.openLink. loadApps fills three parallel
 * lists in step, and the adapter reads all three at the same position, so index i in each list
 * describes one app. The lists are filled once in onCreate, before the adapter is attached.
 */
package com.dalmero.apps.instasquare;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalmero.apps.instasquare.share.ShareUtils;

import java.util.ArrayList;

public class MoreApps extends AppCompatActivity {
    /**
     * Parallel to iconUrls and packageNames, so the three lists must keep the same length and
     * order. getCount uses this list alone, while getView indexes the other two by the same
     * position.
     */
    ArrayList<String> appNames = new ArrayList<>();
    ArrayList<String> iconUrls = new ArrayList<>();
    ArrayList<String> packageNames = new ArrayList<>();
    GridView gridView;

    /**
     * Stored as the cell view's tag, so a recycled cell carries its holder with it.
     */
    public static class ViewHolder {
        public TextView title;
        public ImageView icon;

    }

    /**
     * Appends and never clears, so each call adds another copy of every entry. Each app's name,
     * icon URL and package must be added together to keep the three lists aligned.
     */
    public void loadApps() {
        appNames.add("Groups For Whatsapp");
        iconUrls.add("https://lh3.googleusercontent.com/UsGmLG_qyMNFWRlL2azjrC1u5zm-f9nGk5zTrQE0vGvhj2FBR85ooPMCybrVdOrhGaE=w300");
        packageNames.add("com.stylishapps.groupsforwhatsapp");

        appNames.add("Baby Pics Free");
        iconUrls.add("https://lh3.googleusercontent.com/14M7ySnawciEwfOQoOeEI1BRgAiIAmnPDyxWIm6ZI-8TrSRIK5F1bZYB6kyEUHoWCRE=w300");
        packageNames.add("com.styalishapps.babypicsfree");

        appNames.add("Baby Shower Invitation Cards Editor");
        iconUrls.add("https://lh3.googleusercontent.com/x_wPlMgjRPsQHPddcTfo_0LYOnyo-q9QnAxgD8ei3-Ekr-Bf5r848fwQWnKuxcq6LQ=w300");
        packageNames.add("com.styalishapps.babyshowerinvitationeditor");


        appNames.add("Photo Funia Photo Frames");
        iconUrls.add("https://lh3.googleusercontent.com/vcEM8M2C2wDSPSDKXAqc6h7mv30wvYQ-_-PYWbXyoy7SNlpdnwplpC7nnyjfHljc9Rac=w300");
        packageNames.add("com.dalmero.apps.photofunia.photoframes");

        appNames.add("Baby Shower Invitation Maker");
        iconUrls.add("https://lh3.googleusercontent.com/yxLspaBs4XYIDAEi_z0bhxFeEbW8cBOqlO87ffo0ZeDh8dP6HMZ6NtS5j8k8cewwT4M=w300");
        packageNames.add("com.styalishapps.babyshowerinvitation");


        appNames.add("Baby Pics Collage Photo Editor");
        iconUrls.add("https://lh3.googleusercontent.com/VHcC_LYzvef5uKn0kkGFThEwiL2owTLlUIeFJCjhpKvdp5mPMiVz8-NFoxvbzBgZiuQ=w300");
        packageNames.add("com.styalishapps.babycollage.babycollagepics");


        appNames.add("Learn English");
        iconUrls.add("https://lh3.googleusercontent.com/VdiRXbtBqSqHDHuq5pTITCztG2vP0ZYGEWysX4g0zdMoWNthQsCXLOAyt0f_NPu6Hd4=w300");
        packageNames.add("com.dalmero.apps.learnEnglish");

        appNames.add("All GIFs");
        iconUrls.add("https://lh3.googleusercontent.com/Oox8hX2AIOI0SHEnNXQ4uwjbhUu706pn6WJWAnXWclUxUxZOiqLAwL81dUoMaGOHZFw=w300");
        packageNames.add("com.dalmero.apps.whatsgif");


        appNames.add("3D Art Photo Frames");
        iconUrls.add("https://lh3.googleusercontent.com/081SUik4tGKyMo1n42lZ1-UGgPhMdYLG6UUNuhhi5NHj48e4L-OdLF_OEudva93OEjk=w300");
        packageNames.add("com.dalmero.apps.art.photoframes");


        appNames.add("Freshers Job Tips");
        iconUrls.add("https://lh3.googleusercontent.com/2JPfOCLtgekxypXAf3sAU7QtNNplDqCXaKeEH_OaPdWjCYsmEmOrgayWm3Ey3PckTQ=w300");
        packageNames.add("com.dalmero.apps.fresherjobtips");


        appNames.add("GIF Maker");
        iconUrls.add("https://lh3.googleusercontent.com/CaVN8VawiCHKW6ywm1AvB7dD-fAKcIIl3MiF269CAuCGFAmnLEsLWxXJ3SdJMmmX-cY=w300");
        packageNames.add("com.dalmero.apps.gifmaker");

        appNames.add("Paint Glow");
        iconUrls.add("https://lh3.googleusercontent.com/u1Twp0wrg3VLT8UCHc4iDbNmUkHpGh0qqYSuPMJcwkNUt_ntSQj7uCzjyOfVhZE_NO0=w300");
        packageNames.add("com.dalmero.apps.glowdraw");

        appNames.add("Baby Pics Collage Photo Editor Pro-No Ads");
        iconUrls.add("https://lh3.googleusercontent.com/q2PqMUUDgZFWm5pnzO4LvZl5ar6bPRYA3xjaXnLz4F0ztvadCwKGIWEdUvb7Wq7McIo=w300");
        packageNames.add("com.styalishapps.babycollage.babycollagepics.pro.noads");


        appNames.add("Baby Shower Invitation Card Maker Pro");
        iconUrls.add("https://lh3.googleusercontent.com/qCAdCTUQN4woHeC0IdzD03PUNZgVEcHfVr3Fr_xjRo34S8a9oM4tayTpwQD1Yj_4UPR1=w300");
        packageNames.add("com.styalishapps.babyshowerinvitationpronoads");

        appNames.add("Baby Story Pics Pro - No Ads");
        iconUrls.add("https://lh3.googleusercontent.com/EpJqbsjlPF4gJez4hQ6scGhwcKv4_t4B3yqs3YJII_y-f5G-xF6yLTBpI-lXeC2xgp8=w300");
        packageNames.add("com.styalishapps.babystorypics.pro.noads");


    }

    private class AppsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * getItem uses this, so the items the grid receives are the app names.
         */
        public String getName(int pos) {
            return appNames.get(pos);
        }

        @Override
        public int getCount() {
            return appNames.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            return position;
        }

        public AppsAdapter() {
            // Takes the inflater from the enclosing activity's system services, so the adapter is
            // built inside onCreate, after the activity has a context.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated only when the grid has none to recycle; otherwise the holder
            // comes from the recycled view's tag.
            if (view == null) {

                holder = new ViewHolder();

                view = inflater.inflate(
                        R.layout.list_item_type, null);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The child views are looked up again on every bind, whether the cell is recycled or
            // new, before the text and icon are set.
            holder.title = view.findViewById(R.id.mtext);
            holder.icon = view.findViewById(R.id.img);
            view.setTag(holder);
            holder.title.setText(appNames.get(position));
            // Picasso shows the launcher icon while loading and when the download fails. Reusing
            // the same ImageView for a new position redirects the load to the new URL.
            Picasso.with(MoreApps.this)
                    .load(iconUrls.get(position)).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into(holder.icon);
            // A new listener is set on every bind, so a recycled cell opens the package for its
            // current position rather than the one it was first built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.openLink(MoreApps.this, packageNames.get(position));
                }
            });
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_app);
        this.gridView = this.findViewById(R.id.moreapp);
        // The lists are filled before the adapter is attached, so the grid's first count already
        // includes every entry.
        loadApps();
        this.gridView.setAdapter(new AppsAdapter());
    }
}
