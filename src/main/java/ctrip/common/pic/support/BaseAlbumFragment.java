/*
 * Shows the photo albums of an image picker activity in a list, loads them through an
 * AlbumCollection into a cursor-backed AlbumsAdapter, and opens a subclass-built multi-picture
 * choice fragment when an album is tapped. The title bar's back control sets a result on the
 * activity and hands control back to it. Its right control asks for camera and storage permission
 * and, once camera is granted, starts either a camera with a mask image or the system capture
 * intent. The captured file's path survives state saves, is sent to the media scanner, gets cached
 * coordinates written into its EXIF data and reaches the subclass through cameraCallBack. Per-path
 * selection counts are kept in a map and pushed into the adapter whenever a choice fragment
 * reports a change.
 */
package ctrip.common.pic.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.camera.CtripCameraActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.location.CTLocationUtil;
import ctrip.common.R;
import ctrip.common.pic.album.core.AlbumManager;
import ctrip.common.pic.album.opt.Album;
import ctrip.common.pic.album.opt.AlbumCollection;
import ctrip.common.pic.album.opt.AlbumsAdapter;
import ctrip.common.pic.album.task.IAlbumTaskCallback;
import ctrip.common.pic.fragment.ExtendDestMultiPicChoiceFragment;
import ctrip.common.pic.imagepick.ImagePickerActivity;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.common.util.ExifHelper;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses decide which choice fragment opens for an album and what happens to a taken photo's
 * path.
 */
public abstract class BaseAlbumFragment extends GSBaseFragment {

    private static final String TAG = "BaseAlbumFragment";
    protected RelativeLayout itinerary_title_view;
    protected RelativeLayout itinerary_title_back;
    protected RelativeLayout itinerary_right;
    protected TextView itinerary_title_text;
    protected TextView itinerary_left_text;
    protected ImageView itinerary_right_icon;
    protected TextView itinerary_pic_cancle;
    private ImagePickerActivity pickerActivity;
    /**
     * Set only by initAlbum's callback, together with the adapter below, for the AlbumInfo-based
     * list.
     */
    private LinkedList<AlbumInfo> mAlbumInfos;
    private AlbumAdapter mAlbumAdapter;
    private String mCameraImagePath; // 照相保存的path
    private String mCameraPortraitUrl; // 拍照遮罩图片的url
    /**
     * Permission request code; the listener starts the camera only for this code.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Maps an image path to how many times it is currently selected; a count never goes below
     * zero.
     */
    private Map<String, Integer> mOptsSelectorNum = new HashMap<>();
    /**
     * Its lifecycle is driven from here: onCreate in initOptAlbum, state save and restore, and
     * onDestroy.
     */
    private final AlbumCollection mAlbumCollection = new AlbumCollection();
    private AlbumsAdapter mOptAlbumsAdapter;
    /**
     * The same list instance is handed to every choice fragment this class opens, so all of them
     * share one selection.
     */
    private ArrayList<ImageInfo> selectImages = new ArrayList<>();// 选中的照片
    /**
     * Activity result code for the system capture intent, the only result onActivityResult
     * handles.
     */
    private static final int REQUEST_CAMERA = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment must be hosted by an ImagePickerActivity, or it throws
        // ClassCastException here.
        pickerActivity = (ImagePickerActivity) getActivity();
        // Without arguments the URL is empty, and an empty URL makes startCamera use the system
        // camera.
        mCameraPortraitUrl = (getArguments() != null ? getArguments()
                .getString("PARAM_CAMERA_MASK_IMAGE_URL") : "");
        // Kept so the permission listener's rationale callback can request again on behalf of this
        // fragment.
        mfragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the album loader release its resources together with the fragment.
        mAlbumCollection.onDestroy();
    }

    @Override
    public View initView(View mainView, ViewGroup container, Bundle savedInstanceState) {
        View contentView = layoutInflater().inflate(R.layout.common_gs_itinerary_album, null);
        // Restores the pending photo path so a capture that finishes after the fragment is
        // recreated can still find its file in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_VALUE")) {
            mCameraImagePath = ArgumentsUtil.getString(savedInstanceState, "KEY_VALUE", "");
        }
        initTitle(contentView);
        initOptAlbum(contentView, savedInstanceState);
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that initView reads back.
        if (outState != null) {
            outState.putString("KEY_VALUE", mCameraImagePath);
        }
        mAlbumCollection.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher turns the raw result into calls on permissionListener below.
        PermissionsDispatcher
                .onRequestPermissionsResult(requestCode, permissions, grantResults,
                        permissionListener);
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
            // Both CAMERA and WRITE_EXTERNAL_STORAGE are requested together; only a granted CAMERA
            // entry opens the camera.
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])) {
                            startCamera();
                        }
                    }
                }
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])) {
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE
                                .equalsIgnoreCase(permissions[i])) {
                        }
                    }
                }
            }
        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode,
                boolean needShowRequestPermissionRationale, String... permissions) {
            // Instead of showing an explanation, the same permissions are requested again at once.
            PermissionsDispatcher.requestPermissionsByFragment(mfragment, requestCode, permissions);
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String api,
                String... permissions) {
        }
    };

    private void checkPermissions(int requestCode, String[] permissions) {
        PermissionsDispatcher
                .checkPermissionsByFragment(this, requestCode, permissionListener, permissions);
    }

    private void initTitle(View contentView) {
        itinerary_title_view = (RelativeLayout) contentView
                .findViewById(R.id.itinerary_title_view);
        itinerary_title_back = (RelativeLayout) contentView
                .findViewById(R.id.itinerary_title_back);
        itinerary_title_text = (TextView) contentView
                .findViewById(R.id.itinerary_title_text);
        itinerary_right = (RelativeLayout) contentView
                .findViewById(R.id.itinerary_right);
        itinerary_left_text = (TextView) contentView
                .findViewById(R.id.itinerary_left_text);
        itinerary_right_icon = (ImageView) contentView
                .findViewById(R.id.itinerary_right_icon);
        // Back sets RESULT_OK with size 0 and position -1 on the activity before backEvents runs.
        itinerary_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CtripActionLogUtil.logCode("c_back");
                Intent intent = new Intent();
                intent.putExtra("size", 0);
                intent.putExtra("position", -1);
                getActivity().setResult(Activity.RESULT_OK, intent);
                pickerActivity.backEvents();
            }
        });
        itinerary_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CtripActionLogUtil.logCode("c_photo");
                // Starts the permission flow; startCamera is reached only through
                // onPermissionsGranted.
                checkPermissions(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }

    /**
     * Chooses the camera: the mask camera when a mask URL was passed in, otherwise the system
     * capture intent writing to a file under DCIM.
     */
    public void startCamera() {
        if (!StringUtil.emptyOrNull(mCameraPortraitUrl)) { // 有遮罩图时使用自定义相机
            Intent intent = new Intent(getActivity(), CtripCameraActivity.class);
            intent.putExtra("portrait_url", mCameraPortraitUrl);
            // Started from the activity with code 1111, so this fragment's onActivityResult, which
            // checks only REQUEST_CAMERA, does not process this result.
            getActivity().startActivityForResult(intent, 1111);
        } else {
            try {// 拍照
                Intent intent = new Intent();
                // mkdir below creates only the last folder, so it relies on the public DCIM folder
                // already existing.
                String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Ctrip/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
                // The name has second resolution and uses "HH", a 24-hour hour. For example, a
                // shot at 14:05:09 gives a time part of 140509.
                mCameraImagePath =
                        path
                                + DateFormat.format("yyyyMMdd_HHmmss",
                                Calendar.getInstance(Locale.CHINA)) + ".jpg";
                // The camera app writes the picture to this URI, which is why the path must be
                // remembered until the result comes back.
                Uri uri = FileUtil.getFileUri(new File(mCameraImagePath));
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // If no app can take the picture, nothing is launched and no message is shown,
                // though mCameraImagePath is already set.
                if (intent.resolveActivity(getAppContext().getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Toast.makeText(mCtripBaseActivity, "启动相机失败,请重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a 35x25 dp camera icon centred in a LinearLayout and installs it as the title view's
     * button view.
     */
    private void setCameraBtn(CtripTitleView titleView) {
        View view = new View(getActivity());
        view.setBackgroundResource(R.drawable.common_icon_itinerary_album_camera);
        LinearLayout ll = new LinearLayout(getActivity());
        int viewWidth = DeviceInfoUtil.getPixelFromDip(this.getResources().getDisplayMetrics(), 35);
        int viewHeight =
                DeviceInfoUtil.getPixelFromDip(this.getResources().getDisplayMetrics(), 25);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        // This right margin is 10 raw pixels, not converted from dp like the size.
        params.setMargins(0, 0, 10, 0);
        params.gravity = Gravity.CENTER;
        ll.addView(view, params);

        titleView.setTitleBtnView(ll, 55f, 30f);
    }

    /**
     * 初始化相册列表Item;
     */
    private void initOptAlbum(View contentView, Bundle savedInstanceState) {
        LogUtil.e(TAG, "initOptAlbum");
        // The progress view stays until onAlbumLoad or onAlbumReset removes it.
        showProcessView(false, "", false, false, false, "相册获取中...", null);
        ListView mAlbumListView = (ListView) contentView.findViewById(R.id.lv_album);
        // Starts without a cursor; rows appear once onAlbumLoad swaps one in.
        mOptAlbumsAdapter = new AlbumsAdapter(getActivity(), null, false);
        mAlbumListView.setAdapter(mOptAlbumsAdapter);
        mAlbumCollection.onCreate(getActivity(), new AlbumCollection.AlbumCallbacks() {
            @Override
            public void onAlbumLoad(final Cursor cursor) {
                // The adapter takes the new cursor first, so the list shows rows before the posted
                // task runs.
                mOptAlbumsAdapter.swapCursor(cursor);
                removeProcessView();
                final Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper, so it runs after this callback returns and moves the
                // cursor to the remembered selection.
                handler.post(new Runnable() {
                    public void run() {
                        cursor.moveToPosition(mAlbumCollection.getCurrentSelection());
                        Album.valueOf(cursor);
                    }
                });
            }

            @Override
            public void onAlbumReset() {
                removeProcessView();
                mOptAlbumsAdapter.swapCursor(null);
            }
        });
        // Restoring before loadAlbums lets a saved selection take effect for the coming load.
        mAlbumCollection.onRestoreInstanceState(savedInstanceState);
        mAlbumCollection.loadAlbums();
        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the collection so the chosen position is part of its saved state.
                mAlbumCollection.setStateCurrentSelection(position);
                mOptAlbumsAdapter.getCursor().moveToPosition(position);
                Album item = Album.valueOf(mOptAlbumsAdapter.getCursor());
                // The album that covers all pictures gets addCaptureCount called on it before it
                // is opened.
                if (item.isAll()) {
                    item.addCaptureCount();
                }
                onAlbumSelected(item);
            }
        });
    }

    /**
     * Opens the choice fragment for one album, with the shared selection list and its display
     * name.
     */
    private void onAlbumSelected(Album album) {
        int albumId = album.getId();
        LogUtil.e(TAG, "setOnItemClickListener albumId==" + albumId);
        ExtendDestMultiPicChoiceFragment selectFragment =
                getPicChoiceFragment(albumId, selectImages, this, album.getDisplayName());
        // The new fragment is added under its own tag name on top of this one.
        CtripFragmentExchangeController.addFragment(getActivity().getSupportFragmentManager(),
                selectFragment, selectFragment.getTagName());
    }

    /**
     * 初始化相册列表Item
     */
    private void initAlbum(View contentView) {
        LogUtil.e(TAG, "initAlbum");
        AlbumManager.getInstance().loadAlbum(getActivity(), false, new IAlbumTaskCallback() {

            @Override
            public void postAlbumList(LinkedList<AlbumInfo> list) {
                if (pickerActivity != null) {
                    // When the activity asks to jump straight into an album, the first album opens
                    // at once; the list is still set up below.
                    if (pickerActivity.isJumpAlbum() && list != null && list.size() > 0) {
                        AlbumInfo albumInfo = list.get(0);
                        int albumId = albumInfo.id;
                        ExtendDestMultiPicChoiceFragment selectFragment =
                                getPicChoiceFragment(albumId, selectImages, BaseAlbumFragment.this,
                                        albumInfo.displayName);
                        CtripFragmentExchangeController.addFragment(getActivity()
                                .getSupportFragmentManager(), selectFragment, selectFragment
                                .getTagName());
                    }
                }

                LogUtil.e(TAG, "initAlbum list.size==" + list.size());
                mAlbumInfos = list;
                mAlbumAdapter = new AlbumAdapter(getActivity(), mAlbumInfos);
                ListView mAlbumListView = (ListView) contentView.findViewById(R.id.lv_album);
                mAlbumListView.setAdapter(mAlbumAdapter);
                mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        LogUtil.e(TAG, "setOnItemClickListener==000000");
                        // Clicks that arrive after the fragment has left its activity are ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        LogUtil.e(TAG, "setOnItemClickListener==111111");
                        AlbumInfo item = (AlbumInfo) mAlbumAdapter.getItem(position);
                        int albumId = item.id;
                        LogUtil.e(TAG, "setOnItemClickListener albumId==" + albumId);
                        LogUtil.e(TAG, "setOnItemClickListener albumId==" + item.displayName);
                        ExtendDestMultiPicChoiceFragment selectFragment =
                                getPicChoiceFragment(albumId, selectImages, BaseAlbumFragment.this,
                                        item.displayName);
                        CtripFragmentExchangeController
                                .addFragment(getActivity().getSupportFragmentManager(),
                                        selectFragment, selectFragment.getTagName());
                    }
                });
            }

        });
    }

    private Fragment mfragment;

    /**
     * 刷新选中照片的个数;
     */
    public void reFreshSelectImages(boolean isSelected, ImageInfo info) {
        if (!mOptsSelectorNum.containsKey(info.path)) { // 没有
            if (isSelected) {
                mOptsSelectorNum.put(info.path, 1);
            }
        } else { // 有就修改
            if (isSelected) {
                mOptsSelectorNum.put(info.path, mOptsSelectorNum.get(info.path) + 1);
            } else {
                int size = mOptsSelectorNum.get(info.path) - 1;
                mOptsSelectorNum.put(info.path, (size < 0 ? 0 : size));
            }
        }
        // The adapter gets the new counts, then the same cursor is swapped back in and requeried
        // so the rows rebind and show them.
        mOptAlbumsAdapter.setSelectorNums(mOptsSelectorNum);
        Cursor cursor = mOptAlbumsAdapter.getCursor();
        mOptAlbumsAdapter.swapCursor(cursor);
        cursor.requery();
    }

    public void reFreshSelectImages(ImageInfo info) {

    }

    /**
     * Receives the shared selection list and this fragment, so the choice fragment can report
     * changes back through reFreshSelectImages.
     */
    public abstract ExtendDestMultiPicChoiceFragment getPicChoiceFragment(int albumId,
            ArrayList<ImageInfo> selectImages, BaseAlbumFragment baseAlbumFragment,
            String displayName);

    /**
     * 需要从子类返回到上层数据
     */
    public abstract void cameraCallBack(String picturePath);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful system capture is handled; a cancelled capture or another code goes
        // straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            // With no remembered path the subclass still hears back, with an empty string.
            if (StringUtil.emptyOrNull(mCameraImagePath)) {
                cameraCallBack("");
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            File file = new File(mCameraImagePath);
            // The camera reported success but no file exists, so the user gets a toast and no
            // callback is made.
            if (!file.exists()) {
                Toast.makeText(FoundationContextHolder.getContext(), "照相失败", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            try {
                // The scan broadcast makes the new file known to the media store, so it can show
                // up in album queries.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = FileUtil.getFileUri(file);
                scanIntent.setData(contentUri);
                getActivity().sendBroadcast(scanIntent);
                // The cached location is written into the file before the subclass receives the
                // path.
                ExifHelper.saveLatLngIntoExif(mCameraImagePath,
                        CTLocationUtil.getCachedLatitude(), CTLocationUtil.getCachedLongitude());
                cameraCallBack(mCameraImagePath);
            } catch (Throwable e) {
                Toast.makeText(FoundationContextHolder.getContext(), "照相失败", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
