/*
 * Shows an already chosen list of image paths in a pager with a position header and, unless
 * EXTRA_SHOW_BOTTOM is false, a bottom bar to make the current image the cover or delete it. Both
 * actions end the activity at once, returning the list, possibly shortened, and the cover index as
 * an OK result; back returns nothing. The OK button itself is hidden.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * 图片浏览界面
 * 
 */
public class ImageBrowseChooseActivity extends Activity {
    // 填充数据的key
    public static final String EXTRA_IMAGES = "extra_images";
    // 填充当前显示第几个图片的key
    public static final String EXTRA_INDEX = "extra_index";
    // 是否显示底部操作栏的key
    public static final String EXTRA_SHOW_BOTTOM = "extra_show_bottom";
    public static final String EXTRA_CHECK_IMAGES = "extra_check_images";
    ArrayList<String> mDatas = new ArrayList<String>();
    int mPageIndex = 0;
    /**
     * Cover index into mDatas; it is adjusted on delete so it keeps pointing at the same image.
     */
    int mFront = 0;

    private ImagePagerAdapter mImageAdapter = null;
    private ViewPager mViewPager = null;
    TextView mTextIndex;

    private TextView mTextBack;
    private TextView mTextDel;
    private TextView mTextSetFront;
    private TextView mTextOk;
    private LinearLayout lnBottomView;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse_choose);
        mViewPager = (ViewPager) findViewById(R.id.image_vp);
        mTextIndex = (TextView) findViewById(R.id.ic_text_index);
        mTextBack = (TextView) findViewById(R.id.ic_text_back);
        mTextDel = (TextView) findViewById(R.id.text_del);
        mTextSetFront = (TextView) findViewById(R.id.text_set_front);
        mTextOk = (TextView) findViewById(R.id.ic_text_ok);
        mTextOk.setVisibility(View.GONE);
        mTextOk.setOnClickListener(mOkOnClick);
        mTextSetFront.setOnClickListener(mSetFrontOnClick);
        mTextDel.setOnClickListener(mDelOnClick);
        mTextBack.setOnClickListener(mBackOnClick);
        lnBottomView = (LinearLayout) findViewById(R.id.ln_bottom);
        // 获取intent传递过来的数据，并填充
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_IMAGES)) {
            mDatas = intent.getStringArrayListExtra(EXTRA_IMAGES);
            mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);
            // The cover index is read under a literal key, the same one the result writes.
            mFront = intent.getIntExtra("front_index", 0);
            mImageAdapter = new ImagePagerAdapter(mDatas, this);
            mViewPager.setAdapter(mImageAdapter);
            mViewPager.setCurrentItem(mPageIndex);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
        }
        // The header gets the one-based position and the total, so page 0 of five images passes 1
        // and 5.
        mTextIndex.setText(getString(R.string.text_ok2, mPageIndex+1, mDatas.size()));
        // The bottom bar is shown when the extra is absent.
        isShowBottomView = getIntent().getBooleanExtra(EXTRA_SHOW_BOTTOM, true);
        lnBottomView.setVisibility(isShowBottomView ? View.VISIBLE : View.GONE);            
    }

    boolean isShowBottomView = true;

    // ok 结束逻辑
    View.OnClickListener mOkOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The list goes back under the same key ImageBrowseActivity uses for its result, with
            // the cover index alongside.
            intent.putStringArrayListExtra("gallery_list", mDatas);
            intent.putExtra("front_index", mFront);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    // 返回 结束逻辑
    View.OnClickListener mBackOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    // 设置为封面，结束逻辑
    View.OnClickListener mSetFrontOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cover becomes the page on screen, and the result is sent straight away.
            mFront = mPageIndex;
            Toast.makeText(getApplicationContext(), R.string.text_set_front_mes, Toast.LENGTH_LONG).show();
            mOkOnClick.onClick(v);
        }
    };
    
    // 删除，结束逻辑
    View.OnClickListener mDelOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Keep the cover on the same image: deleting the cover resets it to the first image,
            // and deleting a page before it shifts it down, so with cover 3 deleting page 1 gives
            // cover 2; a later page leaves it unchanged.
            if (mPageIndex == mFront) {
                mFront = 0;
            } else if (mPageIndex < mFront){
                mFront = mFront -1;
            }
            // The list is edited in place, so the result carries the shortened list; an empty list
            // is returned as it is.
            mDatas.remove(mPageIndex);
            if (mDatas.size()==0){
                mOkOnClick.onClick(v);
                return;
            }
            mOkOnClick.onClick(v);
        }
    };


    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the header and the delete and cover actions on the page on screen.
            mPageIndex = position;
            mTextIndex.setText(getString(R.string.text_ok2, mPageIndex+1, mDatas.size()));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every exit here plays the same slide-out animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
