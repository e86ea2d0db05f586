/*
 * Shows one promotional image and loads it with Glide at screen width and a 16:9 height each time
 * the fragment resumes. Tapping the image opens a full-screen photo viewer through
 * DashboardActivity. newInstance stores the URL and position only in fields, so
 * onSaveInstanceState writes them to the bundle and onCreate reads them back after the fragment is
 * recreated.
 */
package com.galvovex.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.util.ScreenUtil;

public class PromotionPhotoFragment extends Fragment implements View.OnClickListener
{
    /**
     * Bundle keys under which url and position survive recreation.
     */
    private static final String KEY_URL = "PhotoFragment:Url";
    private static final String POSITION = "PhotoFragment:position";
    ImageView photo;
    String url;
    int position;
    private PromoitionPhotoListener listener;

    public void setListener(PromoitionPhotoListener listener) { this.listener = listener; }

    /**
     * Assigns fields directly instead of using setArguments, so these values depend on
     * onSaveInstanceState to outlast a recreation.
     */
    public static PromotionPhotoFragment newInstance(String url, int position)
    {
        PromotionPhotoFragment fragment = new PromotionPhotoFragment();
        fragment.url = url;
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each key is checked separately; a missing key leaves that field at its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_URL))
            url = savedInstanceState.getString(KEY_URL);

        if (savedInstanceState != null && savedInstanceState.containsKey(POSITION))
            position = savedInstanceState.getInt(POSITION);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.promotion_page_layout, null);

        photo = (ImageView) view.findViewById(R.id.promotion_photo_picture);
        photo.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loading here reloads the image every time the fragment comes back to the foreground;
        // e.g. a 1080-pixel width gives 1080 / 16 = 67 in integer division, then 67 * 9 = 603
        // pixels tall.
        int width = ScreenUtil.getInstance().getScreenWidth(getContext());
        // 16:9 aspect ratio
        int height = width / 16 * 9;

        Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).override(width, height).dontAnimate().into(photo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // A null url is not written, so onCreate finds no KEY_URL on restore and url stays null.
        if (url != null)
            outState.putString(KEY_URL, url);

        outState.putInt(POSITION, position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v)
    {
        if (v == photo)
        {
            // The viewer receives the URL under the key image; DashboardActivity.instance must be
            // set when this runs.
            Bundle bundle = new Bundle();
            bundle.putSerializable("image", url);
            DashboardActivity.instance.changeActivity(PhotoViewerActivity.class, bundle);
        }
    }

    public interface PromoitionPhotoListener
    {
        public void onSizeChanged(int width, int height);
    }
}
