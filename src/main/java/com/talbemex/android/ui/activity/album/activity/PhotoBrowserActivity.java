/*
 * Shows, one per page, a list of images passed in the launching intent, lets the user toggle a
 * checked flag on each and save the visible one to the device's image store, and hands the whole
 * list back as the "selects" extra when the back button is tapped. The "type" extra picks the
 * source: type 0 reads AssetBean items loaded from the media base url plus each bean's url, and
 * any other value reads ImageTimeItemBean items loaded from their thumbnail path.
 * initialedPositions records which pages have finished loading, so page changes can show or hide a
 * spinning logo over the pager. curPosition ties together page changes, the load listeners, the
 * select button and saving.
 */
package com.talbemex.android.ui.activity.album.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lorrolor.nttools.ToastUtils;
import com.talbemex.android.R;
import com.talbemex.android.baselib.common.Constants;
import com.talbemex.android.baselib.ui.activity.BaseActivity;
import com.talbemex.android.bean.AssetBean;
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoBrowserActivity extends BaseActivity implements View.OnClickListener {

    ViewPager pager;
    TextView tvPhotoOrder;
    TextView tvSave;
    // Per page: its own index once the image is loaded, -1 otherwise
    private int[] initialedPositions;
    /**
     * Built on the first call to showLoadingAnimation and reused afterwards.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Index of the visible page, set in initView; load callbacks compare against it so that only
     * the visible page drives the spinner.
     */
    private int curPosition = -1;
    ImageView ivCenter;
    private String curImageUrl = "";
    private String[] imageUrls = new String[]{};
    /**
     * Type 0 source list and the item the user opened it from; the two fields ending in 1 play the
     * same roles for other types.
     */
    private List<AssetBean> imageTimeItemBeans = new ArrayList<>();
    private AssetBean imageTimeItemBean;
    private List<ImageTimeItemBean> imageTimeItemBeans1 = new ArrayList<>();
    private ImageTimeItemBean imageTimeItemBean1;
    /**
     * Defaults to 0 when the intent has no "type" extra.
     */
    private int type = 0;
    /**
     * For type 0, btnBack also shows the page counter, for example "3/10".
     */
    Button btnBack, btnRight;
    TextView navTitle;

    @Override
    public int getUi() {
        return R.layout.activity_photo_browser;
    }

    @Override
    public void onClick(View v) {


    }


    @Override
    public void initView() {
        super.initView();
        pager = findViewById(R.id.pager);
        tvPhotoOrder = findViewById(R.id.tv_photo_order);
        tvSave = findViewById(R.id.tv_save);
        ivCenter = findViewById(R.id.iv_center);
        btnBack = findViewById(R.id.btn_back);
        navTitle = findViewById(R.id.nav_title);
        btnRight = findViewById(R.id.btn_right);
        navTitle.setText("预览");
        // setCompoundDrawables draws with the bounds the drawable carries rather than its
        // intrinsic size, so a box is set explicitly: 60 wide from -60 to 0 and 60 tall centred on
        // 0.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_select_white);
        btnRight.setCompoundDrawables(null, null, drawable, null);
        drawable.setBounds(-60, -30, 0, 30);
        btnRight.setVisibility(View.VISIBLE);
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            // The extra must hold a list of AssetBean; if it is absent, ArrayList.addAll(null)
            // throws NullPointerException.
            imageTimeItemBeans.addAll((List<AssetBean>) getIntent().getSerializableExtra("imageTimeItemBeans"));
            imageTimeItemBean = ((AssetBean) getIntent().getSerializableExtra("imageTimeItemBean"));
            // One slot per page, all set to -1 (not loaded) before any page can report a load.
            initialedPositions = new int[imageTimeItemBeans.size()];
            initInitialedPositions();
            // Converts 15 dp to pixels; at density 3 the gap between pages is 45 px.
            pager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return imageTimeItemBeans.size();
                }

                @Override
                public Object instantiateItem(ViewGroup ct, final int position) {
                    // A null entry gets no page view.
                    if (imageTimeItemBeans.get(position) == null) {
                        return null;
                    }
                    PhotoView view = new PhotoView(PhotoBrowserActivity.this);
                    view.enable();
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Both callbacks return false so Glide still puts the result or error on the
                    // PhotoView.
                    RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (position == curPosition) {
                                showErrorLoading();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Marked before the visibility check so a later return to this page
                            // finds it already loaded and hides the spinner.
                            occupyOnePosition(position);
                            if (position == curPosition) {
                                hideLoadingAnimation();
                            }
                            return false;
                        }
                    };
                    AssetBean imageTimeItemBean = imageTimeItemBeans.get(position);
                    // The bean's url is used as a path under the media base.
                    Glide.with(PhotoBrowserActivity.this).load(Constants.INSTANCE.getURL_MEDIA_BASE() + imageTimeItemBean.getUrl())
                            .listener(listener).into(view);
                    // The added view itself is the page key, which is what isViewFromObject
                    // compares by identity.
                    ct.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup ct, int position, Object obj) {
                    View view = (View) obj;
                    // Pages leaving the pager's retained range are unmarked, so coming back to
                    // them shows the spinner until Glide reports again.
                    releaseOnePosition(position);
                    ct.removeView(view);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            });
            // Opens at the page of the clicked bean, or at 0 when it is not found. Example: if the
            // clicked id matches the third bean of 10, the pager starts at 2 and the counter reads
            // "3/10".
            int position = returnClickedBeanPosition() != -1 ? returnClickedBeanPosition() : 0;
            curPosition = position;
            // The page listener is added only after this, so the starting page's loading state is
            // handled here rather than in onPageSelected.
            pager.setCurrentItem(position);
            pager.setTag(position);
            if (initialedPositions[position] != position) {
                showLoadingAnimation();
            }
            btnBack.setText((position + 1) + "/" + imageTimeItemBeans.size());
            refreshSelects();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A page counts as loaded only when its slot holds its own index; -1 means not
                    // loaded yet or destroyed.
                    if (initialedPositions[position] != position) {
                        showLoadingAnimation();
                    } else {
                        hideLoadingAnimation();
                    }
                    // Updated after the spinner decision; load callbacks that finish from now on
                    // compare against this page.
                    curPosition = position;
                    btnBack.setText((position + 1) + "/" + imageTimeItemBeans.size());
                    pager.setTag(position);
                    refreshSelects();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            // Same flow as type 0, but the list holds ImageTimeItemBean and the back button shows
            // no page counter.
            imageTimeItemBeans1.addAll((List<ImageTimeItemBean>) getIntent().getSerializableExtra("imageTimeItemBeans"));
            imageTimeItemBean1 = ((ImageTimeItemBean) getIntent().getSerializableExtra("imageTimeItemBean"));
            initialedPositions = new int[imageTimeItemBeans1.size()];
            initInitialedPositions();
            pager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return imageTimeItemBeans1.size();
                }

                @Override
                public Object instantiateItem(ViewGroup ct, final int position) {
                    if (imageTimeItemBeans1.get(position) == null) {
                        return null;
                    }
                    PhotoView view = new PhotoView(PhotoBrowserActivity.this);
                    view.enable();
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (position == curPosition) {
                                showErrorLoading();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            occupyOnePosition(position);
                            if (position == curPosition) {
                                hideLoadingAnimation();
                            }
                            return false;
                        }
                    };
                    ImageTimeItemBean imageTimeItemBean = imageTimeItemBeans1.get(position);
                    // The thumbnail path is loaded as is, with no media base prefix.
                    Glide.with(PhotoBrowserActivity.this).load(imageTimeItemBean.getThumbnailPath())
                            .listener(listener).into(view);
                    ct.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup ct, int position, Object obj) {
                    View view = (View) obj;
                    releaseOnePosition(position);
                    ct.removeView(view);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            });
            // Same start-up as type 0, without setting the counter text.
            int position = returnClickedBeanPosition() != -1 ? returnClickedBeanPosition() : 0;
            curPosition = position;
            pager.setCurrentItem(position);
            pager.setTag(position);
            if (initialedPositions[position] != position) {
                showLoadingAnimation();
            }
            refreshSelects();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (initialedPositions[position] != position) {
                        showLoadingAnimation();
                    } else {
                        hideLoadingAnimation();
                    }
                    curPosition = position;
                    pager.setTag(position);
                    refreshSelects();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }

    /**
     * Returns the index of the first entry in imageUrls equal to curImageUrl, or -1 when either is
     * null or nothing matches.
     */
    private int returnClickedPosition() {
        if (imageUrls == null || curImageUrl == null) {
            return -1;
        }
        for (int i = 0; i < imageUrls.length; i++) {
            if (curImageUrl.equals(imageUrls[i])) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Finds the opened item in the list for the current type: type 0 compares ids with ==, other
     * types compare thumbnail paths with equals. Returns the first matching index, or -1 for an
     * empty list, a missing clicked item or no match.
     */
    private int returnClickedBeanPosition() {
        if (type == 0) {
            if (imageTimeItemBeans.size() == 0 || imageTimeItemBean == null) {
                return -1;
            }
            for (int i = 0; i < imageTimeItemBeans.size(); i++) {
                if (imageTimeItemBean.getId() == imageTimeItemBeans.get(i).getId()) {
                    return i;
                }
            }
            return -1;
        } else{
            if (imageTimeItemBeans1.size() == 0 || imageTimeItemBean1 == null) {
                return -1;
            }
            for (int i = 0; i < imageTimeItemBeans1.size(); i++) {
                // A null thumbnail path on the clicked item makes this throw NullPointerException.
                if (imageTimeItemBean1.getThumbnailPath().equals( imageTimeItemBeans1.get(i).getThumbnailPath())) {
                    return i;
                }
            }
            return -1;
        }
    }
    /**
     * Shows the logo spinning a full turn every 2000 ms without end. On API 18 and up, auto-cancel
     * stops any other animator on the same target and property when this one starts.
     */
    private void showLoadingAnimation() {
        ivCenter.setVisibility(View.VISIBLE);
        ivCenter.setImageResource(R.mipmap.ic_logo);
        if (objectAnimator == null) {
            objectAnimator = ObjectAnimator.ofFloat(ivCenter, "rotation", 0f, 360f);
            objectAnimator.setDuration(2000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                objectAnimator.setAutoCancel(true);
            }
        }
        objectAnimator.start();
    }

    /**
     * Stops the spin before hiding so the infinite animator does not keep running on a gone view.
     */
    private void hideLoadingAnimation() {
        releaseResource();
        ivCenter.setVisibility(View.GONE);
    }

    /**
     * Leaves the logo visible but still, which marks a failed load on the current page.
     */
    private void showErrorLoading() {
        ivCenter.setVisibility(View.VISIBLE);
        releaseResource();
        ivCenter.setImageResource(R.mipmap.ic_logo);
    }

    /**
     * Cancels both the property animator and any view Animation attached to ivCenter.
     */
    private void releaseResource() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (ivCenter.getAnimation() != null) {
            ivCenter.getAnimation().cancel();
        }
    }

    /**
     * Stores the index itself rather than a flag: a fresh int array is all zeros, which would make
     * page 0 look loaded, so -1 marks not loaded and p marks page p as loaded.
     */
    private void occupyOnePosition(int posntion) {
        initialedPositions[posntion] = posntion;
    }

    private void releaseOnePosition(int posntion) {
        initialedPositions[posntion] = -1;
    }

    /**
     * Must run before the pager adapter is set, or page 0 would read as loaded from the array's
     * default 0.
     */
    private void initInitialedPositions() {
        for (int i = 0; i < initialedPositions.length; i++) {
            initialedPositions[i] = -1;
        }
    }

    /**
     * Cancels the endless spin and drops the pager's views before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        releaseResource();
        if (pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        super.onDestroy();
    }

    @Override
    public void initListener() {
        super.initListener();
        // Flips the checked flag of the visible item and updates the icon; relies on curPosition
        // having been set in initView.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    imageTimeItemBeans.get(curPosition).setChecked(!imageTimeItemBeans.get(curPosition).isChecked());
                    refreshSelects();
                } else {
                    imageTimeItemBeans1.get(curPosition).setChecked(!imageTimeItemBeans1.get(curPosition).isChecked());
                    refreshSelects();
                }
            }
        });
        // Returns every item, checked or not, under "selects" with result code 0, then closes. The
        // list can be cast to Serializable because it is an ArrayList.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("selects", (Serializable) imageTimeItemBeans);
                    setResult(0, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selects", (Serializable) imageTimeItemBeans1);
                    setResult(0, intent);
                    finish();
                }

            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhotoToLocal();
            }
        });
    }

    /**
     * Shows the blue icon for a checked item and the white one otherwise, with the same bounds set
     * in initView.
     */
    void refreshSelects() {
        if (type == 0) {
            if (imageTimeItemBeans.get(curPosition).isChecked()) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_select_blue);
                btnRight.setCompoundDrawables(null, null, drawable, null);
                drawable.setBounds(-60, -30, 0, 30);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_select_white);
                btnRight.setCompoundDrawables(null, null, drawable, null);
                drawable.setBounds(-60, -30, 0, 30);
            }
        } else {
            if (imageTimeItemBeans1.get(curPosition).isChecked()) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_select_blue);
                btnRight.setCompoundDrawables(null, null, drawable, null);
                drawable.setBounds(-60, -30, 0, 30);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_select_white);
                btnRight.setCompoundDrawables(null, null, drawable, null);
                drawable.setBounds(-60, -30, 0, 30);
            }
        }
    }

    /**
     * Saves the photo on the current page to the phone's pictures, as the room QR code is saved.
     */
    private void savePhotoToLocal() {
        // Uses the same source the visible page was loaded from for the current type.
        Object model = type == 0 ? Constants.INSTANCE.getURL_MEDIA_BASE() + imageTimeItemBeans.get(curPosition).getUrl()
                : imageTimeItemBeans1.get(curPosition).getThumbnailPath();
        // Loads a Bitmap into a CustomTarget that writes it to MediaStore with an empty title and
        // description. insertImage returns null on failure, and the toast reports success or
        // failure. With no onLoadFailed override, a failed load shows no toast.
        Glide.with(this).asBitmap().load(model).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (MediaStore.Images.Media.insertImage(getContentResolver(), resource, "", "") != null) {
                    ToastUtils.getInstance().showToast(PhotoBrowserActivity.this, "保存成功");
                } else {
                    ToastUtils.getInstance().showToast(PhotoBrowserActivity.this, "保存失败");
                }
            }

            // Nothing to release, since the bitmap is not kept after it is inserted.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @NotNull
    @Override
    public String getPageName() {
        return "PhotoBrowserActivity";
    }

}
