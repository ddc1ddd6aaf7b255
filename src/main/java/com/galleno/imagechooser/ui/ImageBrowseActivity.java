/*
 * Shows the image paths passed in the intent in a swipeable pager and lets the user choose two
 * things for the page on screen: whether that image is selected, and whether it is flagged as
 * artwork, within the limit MainActivity.MAX_COUNT. Selection is kept in three forms: mDataChecks
 * holds page positions, mSelectedList holds paths, and mSelectedArtWorkList holds one flag for
 * each entry of mSelectedList at the same index. Every page change runs setCheck, which rebuilds
 * both checkboxes and the file-size label from that state. OK returns the selected paths and the
 * flags as a boolean array, while back returns no result.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览界面
 * 
 */
public class ImageBrowseActivity extends Activity {
    // 填充数据的key
    public static final String EXTRA_IMAGES = "extra_images";

    // 填充当前显示第几个图片的key
    public static final String EXTRA_INDEX = "extra_index";

    /**
     * Key of the list of page positions, as indexes into the image list, that start out selected.
     */
    public static final String EXTRA_CHECK_IMAGES = "extra_check_images";

    /**
     * Every image path shown, in page order; a page position indexes this list.
     */
    ArrayList<String> mDatas = new ArrayList<String>();

    /**
     * Positions in mDatas of the selected pages, changed on each checkbox toggle and read by
     * setCheck to tick the box.
     */
    ArrayList<Integer> mDataChecks = new ArrayList<Integer>();

    /**
     * Paths of the selected images in selection order; this is what OK returns, and
     * mSelectedArtWorkList is kept index-aligned with it.
     */
    ArrayList<String> mSelectedList = new ArrayList<String>();

    int mPageIndex = 0;

    private ImagePagerAdapter mImageAdapter = null;

    private ViewPager mViewPager = null;

    TextView mButtonOk;

    CheckBox mSelectedCb;

    CheckBox mSelectedArtWorkCb;

    private TextView mButtonBack;

    private View mClickArea;

    private View mClickArtWorkArea;
    
    private TextView mTextArtWork;
    
    private ViewGroup mViewArtWork;

    /**
     * Artwork flag for each entry of mSelectedList at the same index; addImage and deleteImage add
     * and remove in both lists together so lookups by index stay paired.
     */
    ArrayList<Boolean> mSelectedArtWorkList = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        mViewPager = (ViewPager) findViewById(R.id.image_vp);
        mButtonOk = (TextView) findViewById(R.id.ic_text_ok);
        mButtonBack = (TextView) findViewById(R.id.ic_text_back);
        mClickArea = findViewById(R.id.list_item_cb_click_area);
        mSelectedCb = (CheckBox) findViewById(R.id.list_item_cb);
        mClickArtWorkArea = findViewById(R.id.list_item_artwork_click_area);
        mSelectedArtWorkCb = (CheckBox) findViewById(R.id.list_item_artwork);
        mTextArtWork = (TextView) findViewById(R.id.text_artwork);
        mViewArtWork = (ViewGroup) findViewById(R.id.view_artwork);
        mButtonBack.setOnClickListener(mBackOnClick);
        mButtonOk.setOnClickListener(mOkOnClick);
        mClickArea.setOnClickListener(mAreaOnClick);
        mClickArtWorkArea.setOnClickListener(mAreaArtWorkOnClick);

        // 获取intent传递过来的数据，并填充
        Intent intent = getIntent();
        // Without the images extra, no adapter is set and the fields keep their empty defaults.
        if (intent.hasExtra(EXTRA_IMAGES)) {
            mDatas = intent.getStringArrayListExtra(EXTRA_IMAGES);
            mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);
            mDataChecks = intent.getIntegerArrayListExtra(EXTRA_CHECK_IMAGES);

            // Initial artwork flags arrive as a primitive array under the same key
            // putSelectArtWorkBooleanArr writes, so this screen's result can be passed back in; a
            // missing or empty array leaves the list empty.
            boolean[] artWorkBoolean = intent
                    .getBooleanArrayExtra("gallery_list_artwork");
            if (artWorkBoolean != null && artWorkBoolean.length > 0) {
                for (int i = 0; i < artWorkBoolean.length; i++) {
                    mSelectedArtWorkList.add(artWorkBoolean[i]);
                }
            }

            mImageAdapter = new ImagePagerAdapter(mDatas, this);
            mViewPager.setAdapter(mImageAdapter);
            mViewPager.setCurrentItem(mPageIndex);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
        }
        // Turn the incoming positions into paths, so with images [a, b, c] and checks [2, 0] the
        // selected list becomes [c, a].
        for (int i = 0; i < mDataChecks.size(); i++) {
            mSelectedList.add(mDatas.get(mDataChecks.get(i)));
        }
        // Sync both checkboxes and the size label with the page the pager opened on.
        setCheck(mPageIndex);
        // The OK label shows the count selected against the maximum.
        mButtonOk.setText(getString(R.string.text_ok1, mDataChecks.size(),
                MainActivity.MAX_COUNT));
        
        // The artwork row is shown only when MainActivity.IS_HAS_ARTWORK is set; its flags are
        // still kept and returned either way.
        if(MainActivity.IS_HAS_ARTWORK){
            mViewArtWork.setVisibility(View.VISIBLE);
        }else{
            mViewArtWork.setVisibility(View.GONE);
        }
    }

    // ok 结束逻辑
    View.OnClickListener mOkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Paths and flags go back under separate keys; the flag array is left out when the
            // list is empty.
            intent.putStringArrayListExtra("gallery_list", mSelectedList);
            putSelectArtWorkBooleanArr(intent, mSelectedArtWorkList);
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

    View.OnClickListener mAreaOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean check = mSelectedCb.isChecked();

            // Only adding is blocked at the limit; unticking is always allowed, so a user at the
            // limit can still deselect.
            if (!check && mSelectedList.size() >= MainActivity.MAX_COUNT) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.mes, MainActivity.MAX_COUNT), Toast.LENGTH_SHORT).show();
            } else {
                mSelectedCb.setChecked(!check);
                if (!check) {
                    mSelectedCb
                            .setButtonDrawable(R.drawable.ic_check_box_selected);
                    // Adding records the page both as a position and as a path; addImage ignores a
                    // path already present, so the flag list grows only for a new path.
                    mDataChecks.add(mPageIndex);
                    addImage(mDatas.get(mPageIndex));
                } else {
                    // Drop this page's position from mDataChecks before its path and flag are
                    // removed.
                    for (int i = 0; i < mDataChecks.size(); i++) {
                        if (mDataChecks.get(i) == mPageIndex) {
                            mDataChecks.remove(i);
                        }
                    }
                    for (int i = 0; i < mDataChecks.size(); i++) {
                        Log.i("WDK",mDataChecks.get(i)+"mDataChecks");
                    }
                    mSelectedCb
                            .setButtonDrawable(R.drawable.ic_check_box_disselected);
                    deleteImage(mDatas.get(mPageIndex));
                }

                // With nothing selected the button falls back to the plain OK label instead of
                // showing a count of 0.
                int size = mSelectedList.size();
                if (size >= 1) {
                    mButtonOk
                            .setText(getString(R.string.text_ok1, size,
                                    MainActivity.MAX_COUNT));
                } else {
                    mButtonOk.setText(getString(R.string.text_ok));
                }
            }

        }
    };
    
    View.OnClickListener mAreaArtWorkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean check = mSelectedArtWorkCb.isChecked();

            // Flagging is blocked at the limit only when the current image is not yet selected,
            // because setArtWork would then also select it and grow the lists; flagging an image
            // already selected adds nothing.
            if (!check && mSelectedArtWorkList.size() >= MainActivity.MAX_COUNT && !isCheckImage(mDatas.get(mPageIndex))) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.mes, MainActivity.MAX_COUNT), Toast.LENGTH_SHORT).show();
            } else {
                mSelectedArtWorkCb.setChecked(!check);
                if (!check) {
                    mSelectedArtWorkCb
                            .setButtonDrawable(R.drawable.ic_radio_box_selected);
                    setArtWork(mDatas.get(mPageIndex), true);                    

                } else {
                    mSelectedArtWorkCb
                            .setButtonDrawable(R.drawable.ic_radio_box_disselected);
                    setArtWork(mDatas.get(mPageIndex), false);
                }

                // Same label refresh as the selection handler, since flagging an unselected image
                // also selects it.
                int size = mSelectedList.size();
                if (size >= 1) {
                    mButtonOk
                            .setText(getString(R.string.text_ok1, size,
                                    MainActivity.MAX_COUNT));
                } else {
                    mButtonOk.setText(getString(R.string.text_ok));
                }
            }

        }
    };
    
    
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Tracks the visible page so the click handlers act on the image on screen.
            mPageIndex = position;
            setCheck(mPageIndex);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Derives the state for one page: the selection box from whether the position is in
     * mDataChecks, the artwork box from the flag stored for the page's path, and the label from
     * the file's size on disk.
     */
    public void setCheck(int position) {
        boolean isCheck = false;
        for (int i = 0; i < mDataChecks.size(); i++) {
            if (position == mDataChecks.get(i)) {
                isCheck = true;
            }
        }
        if (isCheck) {
            mSelectedCb.setChecked(true);
            mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_selected);
        } else {
            mSelectedCb.setChecked(false);
            mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_disselected);
        }
        
        String fileName = mDatas.get(position);
        File file = new File(fileName);
        // File.length gives 0 for a path that does not exist, so the label then shows 0B.
        long fileLength = file.length();
        mTextArtWork.setText(getString(R.string.text_artwork,convertFileSize(fileLength)));
        
        if(isCheckArtWork(fileName)){
            mSelectedArtWorkCb.setChecked(true);
            mSelectedArtWorkCb.setButtonDrawable(R.drawable.ic_radio_box_selected);
        }else{
            mSelectedArtWorkCb.setChecked(false);
            mSelectedArtWorkCb.setButtonDrawable(R.drawable.ic_radio_box_disselected);              
        }
    }

    /**
     * Appends the path with a false artwork flag, keeping the two lists the same length; a path
     * already present changes nothing.
     */
    final void addImage(String imagePath) {
        if (!mSelectedList.contains(imagePath)) {
            mSelectedList.add(imagePath);
            mSelectedArtWorkList.add(false);
        }
    }

    /**
     * Removes the first match from both lists at the same index, so later entries keep their
     * pairing.
     */
    final void deleteImage(String imagePath) {
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).equals(imagePath)) {
                mSelectedList.remove(i);
                mSelectedArtWorkList.remove(i);
                break;
            }
        }
    }
    
    /**
     * Marking artwork on an image that is not selected also selects it (clearing it does nothing
     * there). The checkbox and
     * mDataChecks are updated to match, so the limit applies here as well.
     */
    final void setArtWork(String imagePath, boolean isArtWork){
        // An image already selected keeps its place; only its flag at the matching index changes.
        if (mSelectedList.contains(imagePath)) {
            for (int i = 0; i < mSelectedList.size(); i++) {
                if (mSelectedList.get(i).equals(imagePath)) {
                    mSelectedArtWorkList.set(i, isArtWork);
                    break;
                }
            }
        }else if (isArtWork) {
            //if not selected image selected+1
            mSelectedList.add(imagePath);
            mSelectedArtWorkList.add(true);
            mSelectedCb.setChecked(true);
            mSelectedCb
            .setButtonDrawable(R.drawable.ic_check_box_selected);
            // Callers pass the current page's path, so recording mPageIndex keeps mDataChecks in
            // step with the path just added.
            mDataChecks.add(mPageIndex);            
        }
    }
    
    /**
     * Returns the flag stored for the path, or false when the path is not selected.
     */
    private boolean isCheckArtWork(String imagePath){
        boolean isCheck = false;
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).equals(imagePath)) {
                isCheck = mSelectedArtWorkList.get(i);
                break;
            }
        }
        return isCheck;
    }
    
    final boolean isCheckImage(String imagePath){
        boolean isCheck = false;
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).equals(imagePath)) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }
    

    // intent传递参数
    public static void putSelectArtWorkBooleanArr(Intent i,
            ArrayList<Boolean> list) {
        // Nothing is written for a null or empty list, so the receiver finds no extra rather than
        // an empty array.
        if (list != null && !list.isEmpty()) {
            boolean[] b = new boolean[list.size()];
            for (int j = 0; j < list.size(); j++) {
                b[j] = list.get(j);
            }
            i.putExtra("gallery_list_artwork", b);
        }
    }

    /**
     * Formats a byte count in 1024-based units with one decimal, dropping the decimal above 100;
     * for example 1536 gives 1.5 KB, 150 x 1024 x 1024 gives 150MB, and 500 gives 500B.
     */
    public  String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        String s = "";
        // Checked from the largest unit down so each size lands in the biggest unit it reaches.
        if (size >= gb) {
            float f = (float) size / gb;
            s = String.format("%.1fGB", f);
        } else if (size >= mb) {
            float f = (float) size / mb;
            s = String.format(f > 100 ? "%.0fMB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            s = String.format(f > 100 ? "%.0fKB" : "%.1f KB", f);
        } else {
            s = String.format("%dB", size);
        }
        return s;
    }
    
    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every exit, OK and back alike, plays the same slide-out
        // animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
